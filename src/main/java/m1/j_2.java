package m1;

/** The uploader: c and i are both the event store. */
public final class j_2 {
    public final Object c;
    public final Object i;

    public j_2(final n1.j_2 store) {
        this.c = store;
        this.i = store;
    }
}
