package builder;

import android.app.Notification;
import android.content.Context;

/** The platform notification builder a compat style applies itself to, with its context. */
public final class NotificationBuilderHolder {
    public final Notification.Builder builder;
    public final Context context;

    public NotificationBuilderHolder(Context context, Notification.Builder builder) {
        this.context = context;
        this.builder = builder;
    }
}
