package tokenstore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The messaging tokens stored on the device, one preference per app, sender and scope. Writers
 * lock the store while they write.
 */
public final class TokenStore {
    public static final String PREFERENCES = "com.google.android.gms.appid";

    public final Object preferences;

    public TokenStore(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The encoded entry stored under the key, or null. */
    public synchronized String read(String key) {
        return ((SharedPreferences) this.preferences).getString(key, null);
    }
}
