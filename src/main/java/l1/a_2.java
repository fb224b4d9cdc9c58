package l1;

/** The event sink: d the store, a the scheduler that is asked for upload attempts. */
public final class a_2 {
    public interface Scheduler {
        void a(g1.j_2 context, int attempt, boolean force);
    }

    public final Object d;
    public final Scheduler a;

    public a_2(final Object d, final Scheduler a) {
        this.d = d;
        this.a = a;
    }
}
