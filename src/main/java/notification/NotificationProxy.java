package notification;

import android.app.NotificationManager;

/** Hands the app's notifications to Play services to post (the notification proxy), or takes them back. */
public final class NotificationProxy {
    private static final String GMS_PACKAGE = "com.google.android.gms";

    private NotificationProxy() {
    }

    public static void enable(NotificationManager notificationManager) {
        notificationManager.setNotificationDelegate(GMS_PACKAGE);
    }

    public static void disable(NotificationManager notificationManager) {
        notificationManager.setNotificationDelegate(null);
    }
}
