package app.analytics;

import android.util.Log;

/** The analytics log, one channel per level. */
public final class AnalyticsLogger extends AnalyticsComponent {
    public final Channel errorLog = new Channel(Log.ERROR);
    public final Channel warnLog = new Channel(Log.WARN);
    public final Channel infoLog = new Channel(Log.INFO);
    public final Channel debugLog = new Channel(Log.DEBUG);
    public final Channel stateLog = new Channel(Log.VERBOSE);
    public final Channel mismatchLog = new Channel(Log.VERBOSE);

    public AnalyticsLogger(DataCollectionSettings owner) {
        super(owner);
    }

    /** One level of the log: the message first, then its arguments, as "message: a, b". */
    public static final class Channel {
        private final int priority;

        Channel(int priority) {
            this.priority = priority;
        }

        public void log(String message) {
            Log.println(this.priority, "FA", message);
        }

        public void log(Object value, String message) {
            log(message + ": " + value);
        }

        public void log(Object first, Object second, String message) {
            log(message + ": " + first + ", " + second);
        }

        public void logWarning(Object first, Object second, String message) {
            log(first, second, message);
        }

        public void logWarningWithArgs(String message, Object first, Object second, Object third) {
            log(message + ": " + first + ", " + second + ", " + third);
        }
    }
}
