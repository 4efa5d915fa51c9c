/*
 * Shows the soft keyboard through a WindowInsetsController, preferring the stored controller over
 * the one obtained from the stored view, and falls back to the CacheHelper behaviour when neither
 * yields a controller.
 */
package app.window;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

import app.core.CacheHelper;

public final class ImeShowController extends CacheHelper {
    public View view;
    public WindowInsetsController windowInsetsController;

    public ImeShowController(int startPoint, Object view) {
        super(startPoint, view);
    }

    @Override // app.core.CacheHelper
    public final void postToFocusedView() {
        if (this.view != null && Build.VERSION.SDK_INT < 33) {
            ((InputMethodManager) this.view.getContext().getSystemService("input_method")).isActive();
        }
        WindowInsetsController windowInsetsController = this.windowInsetsController;
        if (windowInsetsController == null && this.view != null) {
            // A view can return null here, which sends the request to the fallback below.
            windowInsetsController = this.view.getWindowInsetsController();
        }
        if (windowInsetsController != null) {
            windowInsetsController.show(WindowInsets.Type.ime());
        } else {
            super.postToFocusedView();
        }
    }
}
