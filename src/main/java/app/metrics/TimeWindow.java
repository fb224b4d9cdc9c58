package app.metrics;

/** The metrics time window, in ms. */
public final class TimeWindow {
    public final long startMillis;
    public final long endMillis;

    public TimeWindow(final long a, final long b) {
        this.startMillis = a;
        this.endMillis = b;
    }
}
