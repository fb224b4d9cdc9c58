/*
 * Groups one reporting window's metrics for the app; logSourceMetrics is a raw list, so nothing
 * checks the type of its elements.
 */
package app.metrics;

import java.util.List;

/** Client metrics: time window, drops per source (LogSourceMetrics), global metrics, app name. */
public final class ClientMetrics {
    public final TimeWindow window;
    public final List logSourceMetrics;
    public final GlobalMetrics globalMetrics;
    public final String appName;

    public ClientMetrics(final TimeWindow window, final List logSourceMetrics, final GlobalMetrics globalMetrics, final String appName) {
        this.window = window;
        this.logSourceMetrics = logSourceMetrics;
        this.globalMetrics = globalMetrics;
        this.appName = appName;
    }
}
