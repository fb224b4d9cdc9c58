/*
 * Immutable row of query results that pairs a stored event with the database id and transport
 * context it was read with.
 */
package app.store;

/** A persisted event: its row id, its transport context and the event. */
public final class PersistedEvent {
    /**
     * The events table _id; EventStoreTest passes it back in a list to delete that event.
     */
    public final long id;
    public final TransportContext transportContext;
    public final EventRecord event;

    public PersistedEvent(final long id, final TransportContext transportContext, final EventRecord event) {
        this.id = id;
        this.transportContext = transportContext;
        this.event = event;
    }
}
