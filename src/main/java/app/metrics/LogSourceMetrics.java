/*
 * Names one log source and holds its raw list of drop counts, one per reason.
 */
package app.metrics;

import java.util.List;

/** The drops (EventDrops) of one log source. */
public final class LogSourceMetrics {
    public final String logSource;
    public final List drops;

    public LogSourceMetrics(final String logSource, final List drops) {
        this.logSource = logSource;
        this.drops = drops;
    }
}
