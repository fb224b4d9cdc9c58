/*
 * Joins an event store with a scheduler that is asked for upload attempts by transport context,
 * attempt number and force flag.
 */
package app.store;

/** The event sink: the store, and the scheduler that is asked for upload attempts. */
public final class EventSink {
    public interface Scheduler {
        void schedule(TransportContext context, int attempt, boolean force);
    }

    public final Object store;
    public final Scheduler scheduler;

    public EventSink(final Object store, final Scheduler scheduler) {
        this.store = store;
        this.scheduler = scheduler;
    }
}
