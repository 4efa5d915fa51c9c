package app.graphics;

import androidx.core.graphics.Insets;

/** Insets of the four sides, as the window insets builders take them. */
public final class InsetValues {
    private InsetValues() {
    }

    public static Insets of(int left, int top, int right, int bottom) {
        return Insets.of(left, top, right, bottom);
    }
}
