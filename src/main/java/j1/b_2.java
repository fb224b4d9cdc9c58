package j1;

/** Metrics for the whole store: a its storage. */
public final class b_2 {
    public final f_2 a;

    public b_2(final f_2 a) {
        this.a = a;
    }
}
