/*
 * Touch listener that pairs a gesture detector with a container, so that a drag inside the
 * container is not taken over by its ancestors. The mode picks the target and the condition that
 * turns this on. Modes 0 and 3 need drag enabled on a GroupView or UnitView, mode 1 needs a scroll
 * callback on a PhotoView, mode 2 always applies to a ViewGroup, and mode 4 applies to an
 * EditPage's recycler view unless the page's mode is 3. Each mode then feeds the detector, and
 * when the detector leaves an up event unconsumed it calls the listener's onScroll with zero
 * distances, so the end of the gesture still reaches the listener.
 */
package app.touch;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import veldenia.ambi.core.view.GroupView;
import veldenia.ambi.core.view.PhotoView;
import veldenia.ambi.core.view.UnitView;
import veldenia.ambi.pages.EditPage;
import veldenia.ambi.pages.PageGestureListener;

import gesture.DragListenerHolder;
import gesture.GestureCallbackAdapter;
import app.ui.listeners.GestureForwarder;

public final class ScrollTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object target;
    public final GestureDetector.SimpleOnGestureListener gestureListener;
    public final GestureDetector gestureDetector;

    /**
     * mode must be 0 to 3 and must match the frame and listener types that onTouch casts to for
     * it; a mismatch throws ClassCastException on the first touch.
     */
    public ScrollTouchListener(FrameLayout frameLayout, GestureDetector.SimpleOnGestureListener simpleOnGestureListener, GestureDetector gestureDetector, int mode) {
        this.mode = mode;
        this.target = frameLayout;
        this.gestureListener = simpleOnGestureListener;
        this.gestureDetector = gestureDetector;
    }

    /**
     * Mode 4 comes only from this constructor.
     */
    public ScrollTouchListener(EditPage editPage, GestureDetector gestureDetector, PageGestureListener pageGestureListener) {
        this.mode = 4;
        this.target = editPage;
        this.gestureDetector = gestureDetector;
        this.gestureListener = pageGestureListener;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        GestureDetector.SimpleOnGestureListener listener = this.gestureListener;
        GestureDetector detector = this.gestureDetector;
        Object obj = this.target;
        switch (this.mode) {
            case 0: {
                ViewGroup group = (GroupView) obj;
                // getAction is compared without masking, so only the single-pointer down (0) and
                // up (1) values match.
                int action = motionEvent.getAction();
                DragListenerHolder dragListenerHolder = (DragListenerHolder) listener;
                if (dragListenerHolder.controller.isDragEnabled()) {
                    if (action != 0) {
                        if (action == 1) {
                            group.requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        // Down on the group asks its ancestors not to intercept; up lets them
                        // intercept again.
                        group.requestDisallowInterceptTouchEvent(true);
                    }
                }
                // The detector receives every event, including the ones that changed interception.
                boolean onTouchEvent = detector.onTouchEvent(motionEvent);
                if (!onTouchEvent && action == 1) {
                    // onScroll is handed null as its first event along with zero distances, so the
                    // listener has to cope without a down event.
                    return dragListenerHolder.onScroll(null, motionEvent, 0.0f, 0.0f);
                }
                return onTouchEvent;
            }
            case 1: {
                ViewGroup group = (PhotoView) obj;
                int action = motionEvent.getAction();
                GestureCallbackAdapter gestureCallbackAdapter = (GestureCallbackAdapter) listener;
                // Without a scroll callback, the parent may still take over the gesture.
                if (gestureCallbackAdapter.scrollCallback != null) {
                    if (action != 0) {
                        if (action == 1) {
                            group.requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        group.requestDisallowInterceptTouchEvent(true);
                    }
                }
                boolean onTouchEvent = detector.onTouchEvent(motionEvent);
                if (!onTouchEvent && action == 1) {
                    return gestureCallbackAdapter.onScroll(null, motionEvent, 0.0f, 0.0f);
                }
                return onTouchEvent;
            }
            case 2: {
                ViewGroup group = (ViewGroup) obj;
                int action = motionEvent.getAction();
                GestureForwarder gestureForwarder = (GestureForwarder) listener;
                // There is no enabling check in this mode, so every down blocks interception.
                if (action != 0) {
                    if (action == 1) {
                        group.requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    group.requestDisallowInterceptTouchEvent(true);
                }
                boolean onTouchEvent = detector.onTouchEvent(motionEvent);
                if (!onTouchEvent && action == 1) {
                    return gestureForwarder.onScroll(null, motionEvent, 0.0f, 0.0f);
                }
                return onTouchEvent;
            }
            case 3: {
                ViewGroup group = (UnitView) obj;
                int action = motionEvent.getAction();
                DragListenerHolder dragListenerHolder = (DragListenerHolder) listener;
                if (dragListenerHolder.controller.isDragEnabled()) {
                    if (action != 0) {
                        if (action == 1) {
                            group.requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        group.requestDisallowInterceptTouchEvent(true);
                    }
                }
                boolean onTouchEvent = detector.onTouchEvent(motionEvent);
                if (!onTouchEvent && action == 1) {
                    return dragListenerHolder.onScroll(null, motionEvent, 0.0f, 0.0f);
                }
                return onTouchEvent;
            }
            default: {
                EditPage k = (EditPage) obj;
                int action = motionEvent.getAction();
                // In page mode 3 the recycler view leaves its ancestors free to intercept.
                if (k.mode != 3) {
                    if (action != 0) {
                        if (action == 1) {
                            ((RecyclerView) k.binding.recyclerView).requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        ((RecyclerView) k.binding.recyclerView).requestDisallowInterceptTouchEvent(true);
                    }
                }
                boolean onTouchEvent = detector.onTouchEvent(motionEvent);
                if (!onTouchEvent && action == 1) {
                    // onScroll is called through the base SimpleOnGestureListener type, so any
                    // listener subclass works here.
                    return listener.onScroll(null, motionEvent, 0.0f, 0.0f);
                }
                return onTouchEvent;
            }
        }
    }
}
