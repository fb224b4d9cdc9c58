package l3;

import android.content.Context;

/** Extracts a library version from the context; supplied by the caller. */
public interface d_2 {
    String b(Context context);
}
