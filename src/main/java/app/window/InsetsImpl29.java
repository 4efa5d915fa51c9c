package app.window;

import android.view.WindowInsets;

import androidx.core.graphics.Insets;

/** Insets of SDK 29: adds the gesture and tappable-element insets. */
public class InsetsImpl29 extends InsetsImpl28 {
    public InsetsImpl29(InsetsHolder holder, WindowInsets source) {
        super(holder, source);
    }

    @Override
    public Insets getMandatorySystemGestureInsets() {
        return compat.getMandatorySystemGestureInsets();
    }

    @Override
    public Insets getTappableElementInsets() {
        return compat.getTappableElementInsets();
    }
}
