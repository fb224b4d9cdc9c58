package app.metrics;

import java.util.List;

/** Client metrics: time window, drops per source (LogSourceMetrics), global metrics, app name. */
public final class ClientMetrics {
    public final TimeWindow window;
    public final List logSourceMetrics;
    public final GlobalMetrics globalMetrics;
    public final String appName;

    public ClientMetrics(final TimeWindow a, final List b, final GlobalMetrics c, final String d) {
        this.window = a;
        this.logSourceMetrics = b;
        this.globalMetrics = c;
        this.appName = d;
    }
}
