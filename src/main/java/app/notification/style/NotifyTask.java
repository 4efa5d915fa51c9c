package app.notification.style;

import android.app.Notification;
import android.graphics.drawable.Icon;

/** The big picture style's large icon as an Icon, from API 23. */
final class NotifyTask {
    private NotifyTask() {
    }

    static void setBigLargeIcon(Notification.BigPictureStyle style, Icon icon) {
        style.bigLargeIcon(icon);
    }
}
