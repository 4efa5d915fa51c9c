package measurement;

import android.util.Log;

/** The upload service's log, one writer per level. */
public final class UploadLogger {
    public final Level debug = new Level(Log.DEBUG);
    public final Level warning = new Level(Log.WARN);
    public final Level error = new Level(Log.ERROR);

    public static final class Level {
        private final int priority;

        Level(int priority) {
            this.priority = priority;
        }

        public void log(String message) {
            Log.println(this.priority, "Upload", message);
        }

        public void log(Object value, String message) {
            log(message + ": " + value);
        }

        public void log(Object first, Object second, String message) {
            log(message + ": " + first + ", " + second);
        }
    }
}
