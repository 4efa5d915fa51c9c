/*
 * Chooses the system bar controller: a bare WindowInsetsController always yields the newer
 * implementation with no window, while a window and view yield the newer one with the window
 * attached on SDK 30 and up and the legacy one below.
 */
package app.window;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import androidx.core.view.SoftwareKeyboardControllerAccess;
import androidx.core.view.SoftwareKeyboardControllerCompat;

public final class WindowInsetsControllerHolder {
    public final SystemBarsController controller;

    public WindowInsetsControllerHolder(WindowInsetsController windowInsetsController) {
        this.controller = new Api30WindowInsetsController(windowInsetsController, SoftwareKeyboardControllerAccess.create(windowInsetsController));
    }

    public WindowInsetsControllerHolder(Window window, View view) {
        // Built from the view and handed to whichever implementation is chosen.
        SoftwareKeyboardControllerCompat callbacks = new SoftwareKeyboardControllerCompat(view);
        if (Build.VERSION.SDK_INT >= 30) {
            Api30WindowInsetsController controller = new Api30WindowInsetsController(window.getInsetsController(), callbacks);
            controller.window = window;
            this.controller = controller;
        } else {
            this.controller = new LegacyWindowInsetsController(window, callbacks);
        }
    }
}
