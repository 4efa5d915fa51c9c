package metrics;

/**
 * How much of the event cache is used: its current size and the most it may grow to, in bytes.
 */
public final class StorageStats {
    public final long currentCacheSizeBytes;
    public final long maxCacheSizeBytes;

    public StorageStats(long currentCacheSizeBytes, long maxCacheSizeBytes) {
        this.currentCacheSizeBytes = currentCacheSizeBytes;
        this.maxCacheSizeBytes = maxCacheSizeBytes;
    }

    @Override
    public String toString() {
        return "StorageMetrics{currentCacheSizeBytes=" + currentCacheSizeBytes + ", maxCacheSizeBytes=" + maxCacheSizeBytes + "}";
    }
}
