package m3;

/** A server error: a the HTTP status, b its kind. */
public final class j_2 extends g_2 {
    public final int a;
    public final int b;

    public j_2(final String message, final int a, final int b) {
        super(message, null);
        this.a = a;
        this.b = b;
    }
}
