package app.window;

import android.view.WindowInsets;

/** Insets of SDK 21 to 27: adds the stable insets. */
public class InsetsImplLegacy extends InsetsImplKitKat {
    public InsetsImplLegacy(InsetsHolder holder, WindowInsets source) {
        super(holder, source);
    }

    @Override
    public InsetsHolder getStableInsets() {
        return new InsetsHolder(compat.consumeStableInsets().toWindowInsets());
    }
}
