package app.notification.style;

import android.app.Notification;
import android.graphics.drawable.Icon;

/** The big picture style's calls that exist from API 31. */
final class DaliDevice {
    private DaliDevice() {
    }

    static void setBigPicture(Notification.BigPictureStyle style, Icon icon) {
        style.bigPicture(icon);
    }

    static void showBigPictureWhenCollapsed(Notification.BigPictureStyle style, boolean show) {
        style.showBigPictureWhenCollapsed(show);
    }

    static void setContentDescription(Notification.BigPictureStyle style, CharSequence description) {
        style.setContentDescription(description);
    }
}
