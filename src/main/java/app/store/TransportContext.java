/*
 * Immutable value naming an event's backend, optional extras and priority, which the store keeps
 * in transport_contexts.
 */
package app.store;

/** A transport context: backend name, extras (or null) and priority. */
public final class TransportContext {
    /**
     * PriorityMapping stores the ordinal, so the order of these constants is part of the stored
     * format.
     */
    public enum Priority {
        DEFAULT, VERY_LOW, HIGHEST
    }

    public final String backendName;
    public final byte[] extras;
    public final Priority priority;

    public TransportContext(final String backendName, final byte[] extras, final Priority priority) {
        this.backendName = backendName;
        // The array is kept as passed, not copied.
        this.extras = extras;
        this.priority = priority;
    }
}
