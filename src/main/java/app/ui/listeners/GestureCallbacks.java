/*
 * Receives taps and gestures for a view; only a confirmed single tap must be implemented, while
 * the other callbacks default to doing nothing and returning false.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

// controller between tap-events and user interactions
public interface GestureCallbacks {
    boolean onSingleTapConfirmed(View view);

    default boolean onDoubleTap(View view) {
        return false;
    }

    default void onLongPress(View view) {
    }

    default boolean onScroll(View view, MotionEvent movement) {
        return false;
    }

    default boolean canDismiss() {
        return false;
    }

}
