package metrics;

import java.util.List;

/**
 * The client metrics read from the event store: the time window, the drops per log source
 * (LogSourceMetrics), the storage use and the app namespace they are reported under.
 */
public final class GlobalLogResult {
    public final MetricsState window;
    public final List logSourceMetrics;
    public final StorageInfo globalMetrics;
    public final String appNamespace;

    public GlobalLogResult(MetricsState window, List logSourceMetrics, StorageInfo globalMetrics, String appNamespace) {
        this.window = window;
        this.logSourceMetrics = logSourceMetrics;
        this.globalMetrics = globalMetrics;
        this.appNamespace = appNamespace;
    }

    @Override
    public String toString() {
        return "ClientMetrics{window=" + window + ", logSourceMetrics=" + logSourceMetrics
                + ", globalMetrics=" + globalMetrics + ", appNamespace=" + appNamespace + "}";
    }
}
