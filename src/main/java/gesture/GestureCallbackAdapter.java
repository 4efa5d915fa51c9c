/*
 * Forwards gesture detector events to three optional callbacks. Confirmed single taps go to the
 * tap listener, long presses to the long-press listener, and scrolls to the touch listener along
 * with the second event. A null callback makes its event report unhandled. Every callback receives
 * targetView as it stands when the event arrives.
 */
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class GestureCallbackAdapter extends GestureDetector.SimpleOnGestureListener {
    public final OnViewTapListener tapCallback;
    public final TouchListener longPressCallback;
    public final OnViewTouchListener scrollCallback;
    public View targetView;

    public GestureCallbackAdapter(OnViewTapListener singleTapCallback,
                                 TouchListener longPressCallback,
                                 OnViewTouchListener scrollCallback) {
        this.tapCallback = singleTapCallback;
        this.longPressCallback = longPressCallback;
        this.scrollCallback = scrollCallback;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        TouchListener callback = this.longPressCallback;
        if (callback != null) {
            callback.onLongPress();
        }
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float currentX, float currentY) {
        OnViewTouchListener callback = this.scrollCallback;
        return callback != null ? callback.onViewTouch(this.targetView, e2) : false;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        OnViewTapListener callback = this.tapCallback;
        return callback != null ? callback.onViewTap(this.targetView) : false;
    }
}
