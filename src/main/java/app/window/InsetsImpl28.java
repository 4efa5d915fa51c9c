package app.window;

import android.view.WindowInsets;

import androidx.core.view.DisplayCutoutCompat;

/** Insets of SDK 28: adds the display cutout. */
public class InsetsImpl28 extends InsetsImplLegacy {
    public InsetsImpl28(InsetsHolder holder, WindowInsets source) {
        super(holder, source);
    }

    @Override
    public DisplayCutoutCompat getDisplayCutout() {
        return compat.getDisplayCutout();
    }

    @Override
    public InsetsHolder getSafeInsets() {
        return new InsetsHolder(compat.consumeDisplayCutout().toWindowInsets());
    }
}
