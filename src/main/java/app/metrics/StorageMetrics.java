/*
 * Reports how full the event store is, with both figures counted in bytes.
 */
package app.metrics;

/** Storage in bytes: current size and maximum. */
public final class StorageMetrics {
    public final long currentBytes;
    public final long maxBytes;

    public StorageMetrics(final long currentBytes, final long maxBytes) {
        this.currentBytes = currentBytes;
        this.maxBytes = maxBytes;
    }
}
