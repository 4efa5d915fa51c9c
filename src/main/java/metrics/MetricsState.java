package metrics;

/**
 * The time window client metrics cover: from the last metrics upload to now, in epoch milliseconds.
 */
public class MetricsState {
    public final long startMs;
    public final long endMs;

    public MetricsState(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MetricsState)) return false;
        MetricsState other = (MetricsState) o;
        return startMs == other.startMs && endMs == other.endMs;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(startMs) * 31 + Long.hashCode(endMs);
    }

    @Override
    public String toString() {
        return "TimeWindow{startMs=" + startMs + ", endMs=" + endMs + "}";
    }
}
