package app.chain;

import android.os.SystemClock;

import app.log.DeviceLog;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Locale;

/**
 * Timer that gathers duration samples in microseconds.
 * Call start() before the work and addSample() after it is done. The minimum and maximum sample will be tracked.
 *
 * <p>Alternatively, create using try-with-resources. Do not call addSample,
 * as this is implicitly called when the try-with-resources block closes.
 */

public class FrameTimer implements Closeable {

    public static final HashMap sRegistry = new HashMap();

    // The timestamp that we are started at
    public long startMicros;
    // Smallest sample recorded
    public long minValue = Integer.MAX_VALUE;
    // Largest sample recorded
    public long maxValue = Integer.MIN_VALUE;
    // Samples recorded in the current batch
    public int sampleCount;

    // Timestamp of the last sample we encountered
    public long lastSampleMicros;

    /**
     * The tag is accepted but not stored.
     */
    public FrameTimer(String tag) {
    }

    public void start() {
        // Microseconds from the boot clock, which keeps counting through deep sleep.
        startMicros = SystemClock.elapsedRealtimeNanos() / 1000;
    }

    public void addSample(long durationMicros) {
        long nowMicros = SystemClock.elapsedRealtimeNanos() / 1000;
        // lastSampleMicros is 0 only before the first sample; a gap of 1_000_000 micros (one
        // second) or more starts a new batch.
        if (lastSampleMicros != 0 && nowMicros - lastSampleMicros >= 1_000_000) {
            // more than a second since the last one - reset the counter to get a fresh batch
            sampleCount = 0;
            // Clearing startMicros here and at 500 samples means close() throws until start() runs
            // again.
            startMicros = 0;
            minValue = Integer.MAX_VALUE;
            maxValue = Integer.MIN_VALUE;
        }
        lastSampleMicros = nowMicros;
        sampleCount++;
        minValue = Math.min(minValue, durationMicros);
        maxValue = Math.max(maxValue, durationMicros);

        // Logs at counts 50, 100, up to 500; the 500th sample still logs before the reset below.
        if (sampleCount % 50 == 0) {
            Locale locale = Locale.US;
            DeviceLog.debug(String.format(locale, "%d samples: min %d us, max %d us", sampleCount, minValue, maxValue));
        }

        if (sampleCount % 500 == 0) {
            sampleCount = 0;
            startMicros = 0;
            minValue = Integer.MAX_VALUE;
            maxValue = Integer.MIN_VALUE;
        }
    }

    // Records the time elapsed from startTimeMicros to now.
    public void recordSince(long startTimeMicros) {
        // E.g. start 2_000_000 and now 2_250_000 give a 250_000 micro sample.
        addSample(((SystemClock.elapsedRealtimeNanos() / 1000) - startTimeMicros));
    }

    // Implicitly call addSample if paired with start in a try-with-resources.
    @Override
    public void close() {
        if (startMicros == 0) {
            throw new IllegalStateException("Did you forget to call start()?");
        }
        recordSince(startMicros);
    }
}
