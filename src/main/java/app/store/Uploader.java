/*
 * Wraps one EventStore for the tasks that delete events and record drops, such as
 * SecurityCheckTask types 8 and 9.
 */
package app.store;

/** The uploader: eventStore and metricsStore are both the event store. */
public final class Uploader {
    public final Object eventStore;
    public final Object metricsStore;

    public Uploader(final EventStore store) {
        this.eventStore = store;
        this.metricsStore = store;
    }
}
