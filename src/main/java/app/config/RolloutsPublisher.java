package app.config;

/** Hands the state to the subscriber when run; kind is the caller's. */
public final class RolloutsPublisher implements Runnable {
    public final RolloutsSubscriber subscriber;
    public final RolloutsState state;
    public final int kind;

    public RolloutsPublisher(final RolloutsSubscriber a, final RolloutsState b, final int c) {
        this.subscriber = a;
        this.state = b;
        this.kind = c;
    }

    @Override
    public void run() {
        subscriber.onRolloutsStateChanged(state);
    }
}
