/*
 * Sets light status or navigation bars through the WindowInsetsController appearance bits and,
 * when a window is attached, mirrors the same state into the decor view's older system UI
 * visibility flags. The window stays null when the object is built from a bare controller, and
 * then only the appearance bits change. show asks the keyboard compat object to show first, then
 * calls the controller's show.
 */
package app.window;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import androidx.core.view.SoftwareKeyboardControllerCompat;

public final class Api30WindowInsetsController extends SystemBarsController {
    public final WindowInsetsController controller;

    public final SoftwareKeyboardControllerCompat callbacks;

    /**
     * Set only by WindowInsetsControllerHolder's window-and-view constructor; while it is null the
     * decor view updates below are skipped.
     */
    public Window window;

    public Api30WindowInsetsController(WindowInsetsController controller, SoftwareKeyboardControllerCompat callbacks) {
        this.controller = controller;
        this.callbacks = callbacks;
    }

    @Override // app.window.SystemBarsController
    public final boolean isLightStatusBars() {
        // A mask of 0 changes no bits; the answer is read from appearance bit 8, the platform's
        // light-status-bar bit.
        SystemBarsAppearanceApi.clearAppearance(this.controller);
        return (this.controller.getSystemBarsAppearance() & 8) != 0;
    }

    @Override // app.window.SystemBarsController
    public final void setLightNavigationBars(boolean lightNavigationBars) {
        View decorView;
        if (lightNavigationBars) {
            if (this.window != null) {
                decorView = this.window.getDecorView();
                // Visibility bit 16 and appearance bit 16 set below both mean light navigation
                // bars on the platform, so the two paths agree; the mask -17 clears exactly that
                // bit.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
            }
            SystemBarsAppearanceApi.setLightStatusBars(this.controller);
            return;
        }
        if (this.window != null) {
            decorView = this.window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & (-17));
        }
        SystemBarsAppearanceApi.clearLightStatusBars(this.controller);
    }

    @Override // app.window.SystemBarsController
    public final void setLightStatusBars(boolean lightStatusBars) {
        View decorView;
        if (lightStatusBars) {
            if (this.window != null) {
                decorView = this.window.getDecorView();
                // Visibility flag 8192 marks light status bars and matches appearance bit 8 set
                // below; -8193 clears exactly that bit.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
            }
            SystemBarsAppearanceApi.setAppearanceLightNavigationBars(this.controller);
            return;
        }
        if (this.window != null) {
            decorView = this.window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & (-8193));
        }
        SystemBarsAppearanceApi.clearLightNavigationBars(this.controller);
    }

    @Override // app.window.SystemBarsController
    public final void show() {
        this.callbacks.show();
        this.controller.show(0);
    }
}
