package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.ui.listeners.GestureCallbacks;

/**
 * Gesture listener of a device tile (UnitView, GroupView): taps, long presses and scrolls go to
 * the controller with the tile as anchor, and the controller says whether the tile may be dragged
 * now, in which case the touch listener keeps the parents from taking the gesture.
 */
public final class DragListenerHolder extends GestureDetector.SimpleOnGestureListener {

    /** What a tile's gestures act on. */
    public interface Controller extends GestureCallbacks {
        boolean isDragEnabled();
    }

    public final Controller controller;
    /** The tile the gestures come from; set by the tile when it takes this holder. */
    public View view;

    public DragListenerHolder(Controller controller) {
        this.controller = controller;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Without true, GestureDetector drops the rest of the gesture.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return this.controller.onSingleTapConfirmed(this.view);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return this.controller.onDoubleTap(this.view);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        this.controller.onLongPress(this.view);
    }

    @Override
    public boolean onScroll(MotionEvent start, MotionEvent event, float distanceX, float distanceY) {
        return this.controller.onScroll(this.view, event);
    }
}
