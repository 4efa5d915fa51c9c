package app.window;

import android.view.View;
import android.view.WindowInsets;

/** The insets at the root of a view's window. */
public final class RootInsets {
    private RootInsets() {
    }

    /** Null while the view is detached or the window has none yet. */
    public static InsetsHolder get(View view) {
        if (view == null || !view.isAttachedToWindow()) {
            return null;
        }
        WindowInsets insets = view.getRootWindowInsets();
        return insets == null ? null : new InsetsHolder(insets);
    }
}
