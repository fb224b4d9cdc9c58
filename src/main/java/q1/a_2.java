package q1;

import g1.j_2;

public final class a_2 {
    private a_2() {
    }

    /** The number a priority is stored under. */
    public static int a(final j_2.Priority priority) {
        return priority.ordinal();
    }
}
