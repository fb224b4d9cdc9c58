/*
 * Pairs a count of dropped events with its reason, for one log source's list.
 */
package app.metrics;

/** A count of events dropped for one reason. */
public final class EventDrops {
    public final long count;
    public final DropReason reason;

    public EventDrops(final long count, final DropReason reason) {
        this.count = count;
        this.reason = reason;
    }
}
