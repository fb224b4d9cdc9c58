package q3;

import java.util.List;

/** The rollouts state: the rollout assignments a of one config. */
public final class d_2 {
    /** Rollout a, variant b, parameter c with value d. */
    public static final class Assignment {
        public final String a;
        public final String b;
        public final String c;
        public final String d;

        public Assignment(final String a, final String b, final String c, final String d) {
            this.a = a;
            this.b = b;
            this.c = c;
            this.d = d;
        }
    }

    public final List<Assignment> a;

    public d_2(final List<Assignment> a) {
        this.a = a;
    }
}
