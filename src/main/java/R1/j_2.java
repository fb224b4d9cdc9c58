package R1;

/** A completion source: d and c complete its task a. */
public final class j_2 {
    public final s_2 a = new s_2();

    public void d(final Object result) {
        a.o(result);
    }

    public void c(final Exception exception) {
        a.n(exception);
    }
}
