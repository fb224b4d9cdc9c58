package j1;

import java.util.List;

/** The drops (j1.d_2) of log source a. */
public final class e_2 {
    public final String a;
    public final List b;

    public e_2(final String a, final List b) {
        this.a = a;
        this.b = b;
    }
}
