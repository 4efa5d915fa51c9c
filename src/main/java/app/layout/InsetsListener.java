package app.layout;

import android.view.View;

import app.window.InsetsHolder;

/**
 * Hears the window insets that reach a view together with the padding the view had before any
 * insets were applied, and answers the insets left for the views below it.
 */
public interface InsetsListener {
    InsetsHolder onApplyWindowInsets(View view, InsetsHolder insets, RelativePadding initialPadding);
}
