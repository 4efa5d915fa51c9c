package androidx.core.view;

import android.view.WindowInsetsController;

import androidx.annotation.RequiresApi;

/**
 * The app's copy of the window insets controller (app.window.WindowInsetsControllerHolder) builds
 * its keyboard controller around a WindowInsetsController; the library keeps that constructor
 * package-private, so it is reached through here.
 */
public final class SoftwareKeyboardControllerAccess {
    private SoftwareKeyboardControllerAccess() {
    }

    @RequiresApi(30)
    public static SoftwareKeyboardControllerCompat create(WindowInsetsController controller) {
        return new SoftwareKeyboardControllerCompat(controller);
    }
}
