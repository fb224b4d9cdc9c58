/*
 * Reads one library's version string out of an Android Context.
 */
package app.components;

import android.content.Context;

/** Extracts a library version from the context; supplied by the caller. */
public interface VersionExtractor {
    String extract(Context context);
}
