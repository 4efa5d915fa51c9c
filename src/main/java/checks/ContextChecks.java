package checks;

import android.content.Context;

import androidx.core.os.UserManagerCompat;

public final class ContextChecks {
    private ContextChecks() {
    }

    /** Whether the context's user is unlocked, so its credential-protected storage can be used. */
    public static boolean isReady(Context context) {
        return UserManagerCompat.isUserUnlocked(context);
    }
}
