package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The heartbeats of one persistence key, kept in shared preferences: for each user agent, the
 * days (yyyy-MM-dd, UTC) on which it sent one, and under "last-used-date" the day the heartbeat
 * headers were last sent.
 */
public final class HeartbeatStorage {
    public final SharedPreferences prefs;
    /** The day the headers were last sent, once known in this process. */
    private String lastUsedDate;

    public HeartbeatStorage(Context context, String persistenceKey) {
        this.prefs = context.getSharedPreferences("heartbeats." + persistenceKey, Context.MODE_PRIVATE);
    }

    /** millis as its day in UTC, "yyyy-MM-dd". */
    public synchronized String formatDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** True unless the headers were already sent on the day of now. */
    public synchronized boolean isDue(long now) {
        String last = this.lastUsedDate != null ? this.lastUsedDate : this.prefs.getString("last-used-date", "");
        return !formatDate(now).equals(last);
    }

    /** Remembers date as the day the headers were last sent. */
    public synchronized void remember(String date) {
        this.lastUsedDate = date;
    }

    /** Adds the day of millis to userAgent's days. */
    public synchronized void storeHeartbeat(String userAgent, long millis) {
        String day = formatDate(millis);
        Set days = new HashSet(this.prefs.getStringSet(userAgent, new HashSet()));
        days.add(day);
        this.prefs.edit().putStringSet(userAgent, days).apply();
    }

    /** Every user agent with its days, as GattUpdate entries. */
    public synchronized ArrayList getAllHeartbeats() {
        ArrayList heartbeats = new ArrayList();
        for (Map.Entry entry : this.prefs.getAll().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Set) {
                heartbeats.add(new GattUpdate((String) entry.getKey(), new ArrayList((Set) value)));
            }
        }
        return heartbeats;
    }

    /** Removes every user agent's days; the day of the last headers stays. */
    public synchronized void deleteAllHeartbeats() {
        SharedPreferences.Editor editor = this.prefs.edit();
        for (Map.Entry entry : this.prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof Set) {
                editor.remove((String) entry.getKey());
            }
        }
        editor.apply();
    }
}
