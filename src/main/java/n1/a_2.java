package n1;

/** Store limits: a max store bytes, e max payload bytes per events row. */
public final class a_2 {
    public static final a_2 f = new a_2(10L * 1024 * 1024, 80 * 1024);

    public final long a;
    public final int e;

    public a_2(final long a, final int e) {
        this.a = a;
        this.e = e;
    }
}
