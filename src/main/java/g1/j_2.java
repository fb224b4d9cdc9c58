package g1;

/** A transport context: a backend name, b extras (or null), c priority. */
public final class j_2 {
    public enum Priority {
        DEFAULT, VERY_LOW, HIGHEST
    }

    public final String a;
    public final byte[] b;
    public final Priority c;

    public j_2(final String a, final byte[] b, final Priority c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
