package app.time;

import android.os.SystemClock;

/**
 * A clock of the event store: kind 1 reads the wall time, kind 0 the time since boot.
 */
public final class TimeSource {
    public final int kind;

    public TimeSource(int kind) {
        this.kind = kind;
    }

    /** Milliseconds: since the epoch for kind 1, since boot for kind 0. */
    public long getTime() {
        return kind == 1 ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
    }
}
