/*
 * Delivers one rollouts state to a subscriber when run, so the delivery can be queued on an
 * executor; every run sends the same state.
 */
package app.config;

/** Hands the state to the subscriber when run; kind is the caller's. */
public final class RolloutsPublisher implements Runnable {
    public final RolloutsSubscriber subscriber;
    public final RolloutsState state;
    public final int kind;

    public RolloutsPublisher(final RolloutsSubscriber subscriber, final RolloutsState state, final int kind) {
        this.subscriber = subscriber;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public void run() {
        subscriber.onRolloutsStateChanged(state);
    }
}
