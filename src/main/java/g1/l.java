package g1;

/** An event payload: its encoding a and its bytes b. */
public final class l {
    public final d1.b_2 a;
    public final byte[] b;

    public l(final d1.b_2 a, final byte[] b) {
        this.a = a;
        this.b = b;
    }
}
