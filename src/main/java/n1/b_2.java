package n1;

/** A persisted event: a its row id, b its transport context, c the event. */
public final class b_2 {
    public final long a;
    public final g1.j_2 b;
    public final g1.i_2 c;

    public b_2(final long a, final g1.j_2 b, final g1.i_2 c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
