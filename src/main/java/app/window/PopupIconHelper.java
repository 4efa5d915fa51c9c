package app.window;

import android.os.Build;
import android.widget.PopupMenu;

/** Makes a popup menu show its items' icons, which it hides by default. */
public final class PopupIconHelper {
    private PopupIconHelper() {
    }

    public static void forceShowIcons(PopupMenu menu) {
        if (Build.VERSION.SDK_INT >= 29) {
            menu.setForceShowIcon(true);
        }
    }
}
