package metrics;

/**
 * The metrics that concern the whole event store rather than one log source.
 */
public final class StorageInfo {
    public final StorageStats storageMetrics;

    public StorageInfo(StorageStats storageMetrics) {
        this.storageMetrics = storageMetrics;
    }

    @Override
    public String toString() {
        return "GlobalMetrics{storageMetrics=" + storageMetrics + "}";
    }
}
