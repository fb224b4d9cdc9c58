/*
 * Lists the rollout assignments in the order that the config's rollouts array gives them.
 */
package app.config;

import java.util.List;

/** The rollouts state: the rollout assignments of one config. */
public final class RolloutsState {
    /**
     * One rollout's variant and the parameter it sets, with the value the config held for that
     * parameter when the state was built.
     */
    public static final class Assignment {
        public final String rolloutId;
        public final String variantId;
        public final String parameterKey;
        public final String parameterValue;

        public Assignment(final String rolloutId, final String variantId, final String parameterKey, final String parameterValue) {
            this.rolloutId = rolloutId;
            this.variantId = variantId;
            this.parameterKey = parameterKey;
            this.parameterValue = parameterValue;
        }
    }

    public final List<Assignment> assignments;

    public RolloutsState(final List<Assignment> assignments) {
        this.assignments = assignments;
    }
}
