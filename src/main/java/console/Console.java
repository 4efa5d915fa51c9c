package console;

import app.log.DeviceLog;

import java.util.ArrayList;

/**
 * Debug console of a network connection: keeps the most recent lines printed to it (DALI scans,
 * gateway messages, maintenance listings) and writes each to the device log.
 */
public final class Console {
    /** How many lines are kept; older ones are dropped first. */
    public static final int MAX_LINES = 500;

    public final ArrayList<String> lines = new ArrayList<>();

    public final void print(String message) {
        DeviceLog.info("console: " + message);
        synchronized (this.lines) {
            this.lines.add(message);
            if (this.lines.size() > MAX_LINES) {
                this.lines.remove(0);
            }
        }
    }
}
