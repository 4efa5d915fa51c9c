package check;

import android.content.Context;
import android.content.SharedPreferences;

/** The messaging client's own preferences (whether the notification proxy was set up...). */
public final class CheckPreferences {
    private CheckPreferences() {
    }

    public static SharedPreferences get(Context context) {
        Context app = context.getApplicationContext();
        if (app != null) {
            context = app;
        }
        return context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }
}
