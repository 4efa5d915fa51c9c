/*
 * Sets the long text of an expanded notification on the platform builder and reports the matching
 * compat template name.
 */
package app.notification.style;

import android.app.Notification;

import builder.NotificationBuilderHolder;

public final class BigTextStyleCompat extends NotificationStyle {
    public CharSequence bigText;

    public BigTextStyleCompat(int i, boolean z) {
        super(i, z);
    }

    @Override // app.notification.style.NotificationStyle
    public final void apply(NotificationBuilderHolder notificationBuilderHolder) {
        // The style is not kept, because passing the builder to the constructor already attaches
        // it.
        new Notification.BigTextStyle(notificationBuilderHolder.builder).setBigContentTitle(null).bigText(this.bigText);
    }

    @Override // app.notification.style.NotificationStyle
    public final String getTemplateName() {
        return "androidx.core.app.NotificationCompat$BigTextStyle";
    }
}
