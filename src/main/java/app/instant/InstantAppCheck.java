package app.instant;

import android.content.Context;

/** Whether the app runs as an instant app (no install). */
public final class InstantAppCheck {
    private InstantAppCheck() {
    }

    public static boolean isInstantApp(Context context) {
        return context.getPackageManager().isInstantApp();
    }
}
