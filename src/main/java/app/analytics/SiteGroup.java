package app.analytics;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/** Deferred deep links: whether one can be opened here, and the one kept for opening. */
public final class SiteGroup extends AnalyticsComponent {
    public SiteGroup(DataCollectionSettings owner) {
        super(owner);
    }

    /** Valid when some activity on the device handles the link. */
    public boolean isValidDeepLink(String deeplink) {
        if (TextUtils.isEmpty(deeplink)) {
            return false;
        }
        List activities = this.owner.context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)), 0);
        return activities != null && !activities.isEmpty();
    }

    /** Keeps the link and its timestamp for the app to open; true when they were stored. */
    public boolean shouldOpen(String deeplink, double timestamp) {
        try {
            SharedPreferences.Editor editor = this.owner.context.getSharedPreferences("google.analytics.deferred.deeplink.prefs", 0).edit();
            editor.putString("deeplink", deeplink);
            editor.putLong("timestamp", Double.doubleToRawLongBits(timestamp));
            return editor.commit();
        } catch (RuntimeException e) {
            this.owner.logger.errorLog.log(e, "Failed to persist Deferred Deep Link. exception");
            return false;
        }
    }
}
