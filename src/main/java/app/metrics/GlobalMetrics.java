/*
 * Wraps the store's storage metrics for the whole client report.
 */
package app.metrics;

/** Metrics for the whole store: its storage. */
public final class GlobalMetrics {
    public final StorageMetrics storage;

    public GlobalMetrics(final StorageMetrics storage) {
        this.storage = storage;
    }
}
