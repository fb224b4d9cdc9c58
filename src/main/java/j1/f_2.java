package j1;

/** Storage in bytes: a current size, b maximum. */
public final class f_2 {
    public final long a;
    public final long b;

    public f_2(final long a, final long b) {
        this.a = a;
        this.b = b;
    }
}
