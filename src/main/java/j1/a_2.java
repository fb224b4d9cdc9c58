package j1;

import java.util.List;

/** Client metrics: a time window, b drops per source (j1.e_2), c global metrics, d app name. */
public final class a_2 {
    public final g_2 a;
    public final List b;
    public final b_2 c;
    public final String d;

    public a_2(final g_2 a, final List b, final b_2 c, final String d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
