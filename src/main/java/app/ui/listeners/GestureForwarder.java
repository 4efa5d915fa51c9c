/*
 * Adapts GestureDetector callbacks to a GestureCallbacks handler, passing anchorView in place of
 * the motion events.
 */
package app.ui.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class GestureForwarder extends GestureDetector.SimpleOnGestureListener {
    public final GestureCallbacks handler;
    /**
     * Must be set before events arrive; until then every forwarded callback receives null.
     */
    public View anchorView;

    public GestureForwarder(GestureCallbacks callbackListener) {
        handler = callbackListener;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        return handler.onSingleTapConfirmed(anchorView);
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        return handler.onDoubleTap(anchorView);
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        handler.onLongPress(anchorView);
    }

    /**
     * Claims every down event; if onDown returned false the detector would report the down
     * unhandled and the view would get no further events of that gesture.
     */
    @Override public final boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return handler.onScroll(anchorView, e2);
    }
}
