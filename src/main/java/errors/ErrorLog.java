package errors;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import app.log.DeviceLog;

import java.util.Map;

/**
 * Static helpers for logging a message with its exception, for building log and key texts from a
 * prefix, a value and a suffix, and for loading colours and drawables from the app's resources.
 * Some value classes (DeviceGroup, TagCredentials, ScopedCallback) extend it as their base.
 */
public class ErrorLog {

    public ErrorLog() {
    }

    // ---- errors: prefix + exception, logged with the exception ----

    public static void report(String prefix, Object error, Throwable throwable) {
        DeviceLog.error(prefix + error, throwable);
    }

    /** owner + message + exception, for example (connector, " resetNetwork: ", e, e). */
    public static void report(Object owner, String message, Object error, Throwable throwable) {
        DeviceLog.error(owner + message + error, throwable);
    }

    public static void error(Object owner, String message, Object error, Throwable throwable) {
        report(owner, message, error, throwable);
    }

    public static void log(String prefix, Object error, Throwable throwable) {
        report(prefix, error, throwable);
    }

    public static void logException(String prefix, Object error, Throwable throwable) {
        report(prefix, error, throwable);
    }

    public static void logError(String prefix, Object error, Throwable throwable) {
        report(prefix, error, throwable);
    }

    public static void logWithException(String prefix, Object error, Throwable throwable) {
        report(prefix, error, throwable);
    }

    // ---- information: the builder's text followed by the value ----

    public static void report(StringBuilder builder, Object value) {
        DeviceLog.info(builder.append(value).toString());
    }

    public static void log(StringBuilder builder, Object value) {
        report(builder, value);
    }

    public static void appendAndLog(StringBuilder builder, Object value) {
        report(builder, value);
    }

    public static void logLine(StringBuilder builder, Object value) {
        report(builder, value);
    }

    public static void logMessage(StringBuilder builder, Object value) {
        report(builder, value);
    }

    public static void logAppended(StringBuilder builder, Object value) {
        report(builder, value);
    }

    // ---- texts ----

    /** The parts one after the other; a null part reads "null". */
    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String join(Object... parts) {
        return concat(parts);
    }

    public static String describe(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    /** prefix + value + suffix, for example (7, "DemoDevice(unitID=", ")"). */
    public static String wrap(Object value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** A resource name from its parts: prefix + value + suffix. */
    public static String composeKey(Object value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** Puts key1 to value1 and key2 to value2 into the map. */
    public static void putPair(Object key1, Map map, Object value1, Object key2, Object value2) {
        map.put(key1, value1);
        map.put(key2, value2);
    }

    /** Puts value1 under key1 and value2 under key2 into the map. */
    public static void record(Object value1, Map map, String key1, Object value2, String key2) {
        map.put(key1, value1);
        map.put(key2, value2);
    }

    // ---- states ----

    /**
     * The status bit of a read state: 1 (read) sets none, 2 (no answer) bit 0, 3 bit 1 and 4 (read
     * error) bit 2.
     */
    public static int stateFlag(int state) {
        return state <= 1 ? 0 : 1 << (state - 2);
    }

    /**
     * The state a view shows: 2 visible, 3 gone, 4 invisible (also a visible view with alpha 0).
     */
    public static int viewState(View view) {
        if (view.getAlpha() == 0.0f && view.getVisibility() == View.VISIBLE) {
            return 4;
        }
        switch (view.getVisibility()) {
            case View.VISIBLE:
                return 2;
            case View.INVISIBLE:
                return 4;
            case View.GONE:
                return 3;
            default:
                throw new IllegalArgumentException("Unknown visibility " + view.getVisibility());
        }
    }

    // ---- resources ----

    /** Sets the text colour of the view to the colour resource, in the given theme. */
    public static void setTextColor(Context context, int colorId, android.content.res.Resources.Theme theme, TextView view) {
        view.setTextColor(context.getResources().getColor(colorId, theme));
    }

    public static void applyTextColor(Context context, int colorId, android.content.res.Resources.Theme theme, TextView view) {
        setTextColor(context, colorId, theme, view);
    }

    public static void applyTextStyle(Context context, int colorId, android.content.res.Resources.Theme theme, TextView view) {
        setTextColor(context, colorId, theme, view);
    }

    public static void applyTint(Context context, int colorId, android.content.res.Resources.Theme theme, TextView view) {
        setTextColor(context, colorId, theme, view);
    }

    public static void showError(Context context, int colorId, android.content.res.Resources.Theme theme, TextView view) {
        setTextColor(context, colorId, theme, view);
    }

    public static void showMessage(Context context, int colorId, android.content.res.Resources.Theme theme, TextView view) {
        setTextColor(context, colorId, theme, view);
    }

    public static void show(Context context, int colorId, android.content.res.Resources.Theme theme, TextView view) {
        setTextColor(context, colorId, theme, view);
    }

    /** The drawable resource, in the context's theme. */
    public static Drawable getDrawable(int drawableId, Context context) {
        return context.getResources().getDrawable(drawableId, context.getTheme());
    }

    public static Drawable loadDrawable(int drawableId, Context context) {
        return getDrawable(drawableId, context);
    }

    public static Drawable loadIcon(int drawableId, Context context) {
        return getDrawable(drawableId, context);
    }

    public static Drawable GetColoredDrawable(int drawableId, Context context) {
        return getDrawable(drawableId, context);
    }
}
