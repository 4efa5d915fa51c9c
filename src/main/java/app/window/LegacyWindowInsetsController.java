/*
 * Controls light status and navigation bars on older platforms by changing window flags and the
 * decor view's system UI visibility bits directly. Turning a light bar on also clears that bar's
 * translucent window flag and adds the flag that lets the window draw system bar backgrounds;
 * turning it off only clears the visibility bit and leaves the window flags as they are. show only
 * asks the keyboard compat object to show.
 */
package app.window;

import android.view.View;
import android.view.Window;

import androidx.core.view.SoftwareKeyboardControllerCompat;

public final class LegacyWindowInsetsController extends SystemBarsController {
    public final SoftwareKeyboardControllerCompat callbacks;
    public final Window window;

    public LegacyWindowInsetsController(Window window, SoftwareKeyboardControllerCompat callbacks) {
        this.window = window;
        this.callbacks = callbacks;
    }

    @Override // app.window.SystemBarsController
    public final boolean isLightStatusBars() {
        // Reads 8192, the light-status-bar visibility flag, straight from the decor view.
        return (this.window.getDecorView().getSystemUiVisibility() & 8192) != 0;
    }

    @Override // app.window.SystemBarsController
    public final void setLightNavigationBars(boolean lightNavigationBars) {
        if (lightNavigationBars) {
            // 134217728 is the translucent-navigation window flag and Integer.MIN_VALUE the
            // draws-system-bar-backgrounds flag; visibility bit 16 then requests a light
            // navigation bar.
            this.window.clearFlags(134217728);
            this.window.addFlags(Integer.MIN_VALUE);
            View decorView = this.window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
            return;
        }
        clearSystemUiFlags(16);
    }

    @Override // app.window.SystemBarsController
    public final void setLightStatusBars(boolean lightStatusBars) {
        if (lightStatusBars) {
            // Same sequence as for navigation bars, using the translucent-status flag 67108864 and
            // the light-status visibility bit 8192.
            this.window.clearFlags(67108864);
            this.window.addFlags(Integer.MIN_VALUE);
            View decorView = this.window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
            return;
        }
        clearSystemUiFlags(8192);
    }

    @Override // app.window.SystemBarsController
    public final void show() {
        // Only type bit 8 is requested, so only that branch can run.
        for (int flag = 1; flag <= 256; flag <<= 1) {
            if ((8 & flag) != 0) {
                if (flag != 1) {
                    if (flag == 2) {
                        clearSystemUiFlags(2);
                    } else if (flag == 8) {
                        this.callbacks.show();
                    }
                } else {
                    clearSystemUiFlags(4);
                    this.window.clearFlags(1024);
                }
            }
        }
    }

    public final void clearSystemUiFlags(int flags) {
        View decorView = this.window.getDecorView();
        // ANDs with the complement so only the given bits drop: flags 16 on visibility 8208 leave
        // 8192.
        decorView.setSystemUiVisibility((~flags) & decorView.getSystemUiVisibility());
    }
}
