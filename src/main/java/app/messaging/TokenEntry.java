package app.messaging;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stored messaging token with the app version it was fetched for and when, kept as JSON.
 */
public final class TokenEntry {
    public final String token;
    public final String appVersion;
    public final long timestamp;

    public TokenEntry(String token, String appVersion, long timestamp) {
        this.token = token;
        this.appVersion = appVersion;
        this.timestamp = timestamp;
    }

    /** The JSON form that is stored, or null when it cannot be built. */
    public static String encode(String token, String appVersion, long timestamp) {
        try {
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("appVersion", appVersion);
            json.put("timestamp", timestamp);
            return json.toString();
        } catch (JSONException e) {
            Log.w("FirebaseMessaging", "Failed to encode token: " + e);
            return null;
        }
    }

    /** The entry read back from its stored form; null for nothing stored or an unreadable form. */
    public static TokenEntry parse(String stored) {
        if (stored == null) return null;
        try {
            JSONObject json = new JSONObject(stored);
            return new TokenEntry(json.getString("token"), json.getString("appVersion"), json.getLong("timestamp"));
        } catch (JSONException e) {
            Log.w("FirebaseMessaging", "Failed to parse token: " + e);
            return null;
        }
    }
}
