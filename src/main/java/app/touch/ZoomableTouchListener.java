/*
 * Touch listener that gives a pinch on a CircleStrokeView priority over its other gestures. The
 * scale detector sees events only when the scale listener has a presenter. While a scale is in
 * progress, its result is returned and the gesture detector is skipped. Otherwise it follows the
 * ScrollTouchListener pattern: it blocks parent interception from down to up when a scroll
 * callback exists, and calls onScroll for an up that the detector leaves unconsumed.
 */
package app.touch;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import gesture.GestureCallbackAdapter;
import gesture.PhotoScaleListener;

public final class ZoomableTouchListener implements View.OnTouchListener {
    public final CircleStrokeView view;
    public final PhotoScaleListener scaleListener;
    public final ScaleGestureDetector scaleDetector;
    public final GestureCallbackAdapter gestureHandler;
    public final GestureDetector gestureDetector;

    public ZoomableTouchListener(CircleStrokeView circleStrokeView, PhotoScaleListener photoScaleListener, ScaleGestureDetector scaleGestureDetector, GestureCallbackAdapter gestureCallbackAdapter, GestureDetector gestureDetector) {
        this.view = circleStrokeView;
        this.scaleListener = photoScaleListener;
        this.scaleDetector = scaleGestureDetector;
        this.gestureHandler = gestureCallbackAdapter;
        this.gestureDetector = gestureDetector;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        View circleStrokeView = this.view;
        int action = motionEvent.getAction();
        ScaleGestureDetector scaleGestureDetector = this.scaleDetector;
        // Because of the short-circuit, the scale detector is not fed at all when there is no
        // presenter.
        boolean z = this.scaleListener.presenter != null && scaleGestureDetector.onTouchEvent(motionEvent);
        if (!scaleGestureDetector.isInProgress()) {
            GestureCallbackAdapter gestureHandler = this.gestureHandler;
            if (gestureHandler.scrollCallback != null) {
                if (action != 0) {
                    if (action == 1) {
                        circleStrokeView.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    circleStrokeView.getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            boolean onTouchEvent = this.gestureDetector.onTouchEvent(motionEvent);
            // The scale result is replaced here, so outside a scale only the gesture side decides
            // what is returned.
            z = !onTouchEvent && action == 1 ? gestureHandler.onScroll(null, motionEvent, 0.0f, 0.0f) : onTouchEvent;
        }
        return z;
    }
}
