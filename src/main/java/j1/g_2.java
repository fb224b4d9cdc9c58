package j1;

/** The metrics time window, from a to b in ms. */
public final class g_2 {
    public final long a;
    public final long b;

    public g_2(final long a, final long b) {
        this.a = a;
        this.b = b;
    }
}
