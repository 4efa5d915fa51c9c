package app.window;

import android.view.WindowInsets;

import androidx.core.graphics.Insets;

/** Insets of SDK 30 and later: adds the insets of a type whether shown or hidden. */
public class InsetsImpl30 extends InsetsImpl29 {
    /** Insets with nothing left: what a listener returns to stop them from going further. */
    public static final InsetsHolder CONSUMED = new InsetsHolder(WindowInsets.CONSUMED);

    public InsetsImpl30(InsetsHolder holder, WindowInsets source) {
        super(holder, source);
    }

    @Override
    public Insets getInsetsIgnoringVisibility(int typeMask) {
        return compat.getInsetsIgnoringVisibility(typeMask);
    }
}
