/*
 * Bounds a metrics period by its start and end, both in ms.
 */
package app.metrics;

/** The metrics time window, in ms. */
public final class TimeWindow {
    public final long startMillis;
    public final long endMillis;

    public TimeWindow(final long startMillis, final long endMillis) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }
}
