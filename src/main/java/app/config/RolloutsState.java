package app.config;

import java.util.List;

/** The rollouts state: the rollout assignments of one config. */
public final class RolloutsState {
    public static final class Assignment {
        public final String rolloutId;
        public final String variantId;
        public final String parameterKey;
        public final String parameterValue;

        public Assignment(final String a, final String b, final String c, final String d) {
            this.rolloutId = a;
            this.variantId = b;
            this.parameterKey = c;
            this.parameterValue = d;
        }
    }

    public final List<Assignment> assignments;

    public RolloutsState(final List<Assignment> a) {
        this.assignments = a;
    }
}
