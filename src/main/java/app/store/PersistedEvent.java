package app.store;

/** A persisted event: its row id, its transport context and the event. */
public final class PersistedEvent {
    public final long id;
    public final TransportContext transportContext;
    public final EventRecord event;

    public PersistedEvent(final long a, final TransportContext b, final EventRecord c) {
        this.id = a;
        this.transportContext = b;
        this.event = c;
    }
}
