/*
 * Static logging helpers that write every message under one tag and stay silent until their flags
 * are set. logEnabled gates info, warn, error, logWithTime and the logcat half of appendTo, while
 * debugEnabled gates debug alone. readLogcat reads back recent lines written under that tag.
 */
package app.log;

import android.util.Log;

import errors.ErrorLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public abstract class DeviceLog {
    private static final String TAG = "CASA";
    /**
     * Prefix for logWithTime, with a trailing space before the message.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS ");
    public static boolean logEnabled = false;
    public static boolean debugEnabled = false;

    /**
     * The builder receives msg even when logging is off. A null builder just skips that part.
     */
    public static final void appendTo(StringBuilder out, String msg) {
        if (out != null) {
            out.append(msg);
        }
        if (logEnabled) {
            // Concatenating with an empty string turns a null msg into the text null instead of
            // passing null to Log.
            Log.i(TAG, "" + msg);
        }
    }

    public static final void debug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, "" + msg);
        }
    }

    public static final void error(String msg, Throwable throwable) {
        if (logEnabled) {
            Log.e(TAG, "" + msg, throwable);
        }
    }

    public static final void info(String text) {
        if (logEnabled) {
            Log.i(TAG, "" + text);
        }
    }

    public static final void logWithTime(String message) {
        if (logEnabled) {
            info(timeFormat.format(new Date()) + message);
        }
    }

    public static final JSONArray readLogcat() {
        JSONArray lines = new JSONArray();
        int count = 0;
        Process process = null;
        try {
            // Dumps at most the last 4000 buffered lines with timestamps, keeping this tag at Info
            // or above and silencing all other tags.
            process = Runtime.getRuntime().exec("logcat -t 4000 -v time CASA:I *:S");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                lines.put(line);
                count++;
            }
        } catch (Exception e) {
            ErrorLog.logException("add device log ", e, e);
        } finally {
            if (process != null) {
                // destroy() also closes the process streams that the reader wraps.
                process.destroy();
            }
        }
        info("log lines " + count);
        return lines;
    }

    public static final void warn(String msg) {
        if (logEnabled) {
            Log.w(TAG, "" + msg);
        }
    }
}
