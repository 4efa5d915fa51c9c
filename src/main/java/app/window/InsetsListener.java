package app.window;

import android.view.View;

/**
 * Hears the window insets that reach a view and answers the insets left for the views below it
 * (CONSUMED when none are).
 */
public interface InsetsListener {
    InsetsHolder onApplyWindowInsets(View view, InsetsHolder insets);
}
