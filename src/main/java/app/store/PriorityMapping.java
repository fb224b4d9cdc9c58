/*
 * Turns a priority into its stored integer, which is its enum position: DEFAULT is 0, VERY_LOW is
 * 1 and HIGHEST is 2.
 */
package app.store;

public final class PriorityMapping {
    private PriorityMapping() {
    }

    /** The number a priority is stored under. */
    public static int toValue(final TransportContext.Priority priority) {
        return priority.ordinal();
    }
}
