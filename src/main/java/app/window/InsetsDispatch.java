package app.window;

import android.view.View;
import android.view.WindowInsets;

/** Hands insets to a view's own onApplyWindowInsets and returns what it leaves. */
public final class InsetsDispatch {
    private InsetsDispatch() {
    }

    public static WindowInsets applyToView(View view, WindowInsets insets) {
        WindowInsets result = view.onApplyWindowInsets(insets);
        return result != null ? result : insets;
    }
}
