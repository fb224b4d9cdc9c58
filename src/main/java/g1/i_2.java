package g1;

import java.util.Map;

/**
 * A stored event: a transport name, b code, c payload, d timestamp ms, e uptime ms, f metadata,
 * g product id, h pseudonymous id, i and j the experiment id blobs. Built by g1.h_2.
 */
public final class i_2 {
    public final String a;
    public final Integer b;
    public final l c;
    public final Long d;
    public final Long e;
    public final Map f;
    public final Integer g;
    public final String h;
    public final byte[] i;
    public final byte[] j;

    i_2(final h_2 builder) {
        this.a = builder.a;
        this.b = builder.b;
        this.c = builder.c;
        this.d = builder.d;
        this.e = builder.e;
        this.f = builder.f;
        this.g = builder.g;
        this.h = builder.h;
        this.i = builder.i;
        this.j = builder.j;
    }
}
