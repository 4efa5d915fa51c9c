package app.compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Permission checks against a context: 0 (PERMISSION_GRANTED) when the app holds the permission. */
public final class ContextChecks {
    private ContextChecks() {
    }

    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
