package n5;

import R1.s_2;

/** Finished tasks. */
public final class b_2 {
    private b_2() {
    }

    public static s_2 t(final Object value) {
        final s_2 task = new s_2();
        task.o(value);
        return task;
    }

    public static s_2 s(final Exception exception) {
        final s_2 task = new s_2();
        task.n(exception);
        return task;
    }
}
