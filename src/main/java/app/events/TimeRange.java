package app.events;

import metrics.MetricsState;

/**
 * A time window read from the event store: from start to end, in epoch milliseconds.
 */
public final class TimeRange extends MetricsState {
    public TimeRange(long startMs, long endMs) {
        super(startMs, endMs);
    }
}
