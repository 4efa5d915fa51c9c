/*
 * Begins a delayed transition on a view group that has been laid out. The chosen transition is
 * cloned, transitions already running on the view are paused, start values are captured, and the
 * view's scene tag is cleared. A listener is then attached for attach-state changes and pre-draw.
 * Transitions are looked up in a per-thread cache that is held weakly, and pendingViews turns away
 * a second request for a view while that view stays in the list.
 */
package app.dispatch;

import android.view.ViewGroup;

import veldenia.ambi.pages.AddressFormat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class ViewTransitionManager {
    public static final ThreadLocal cacheHolder = new ThreadLocal();
    public static final GattUpdate defaultConfig = new GattUpdate();
    public static final ArrayList pendingViews = new ArrayList<>();

    public static void applyTransition(ViewGroup view,
                                      BooleanCallback transition) {
        if (pendingViews.contains(view) || !view.isLaidOut()) {
            return;
        }

        pendingViews.add(view);

        BooleanCallback targetTransition = transition;
        if (targetTransition == null) {
            // A null transition falls back to the shared default instance. Either way, the
            // listener receives the clone and not the argument.
            targetTransition = defaultConfig;
        }

        targetTransition = targetTransition.clone();

        // Notify the transitions already running on this view
        ArrayList transitions = (ArrayList) getTransitionCache().getOrDefault(view, null);
        if (transitions != null && transitions.size() > 0) {
            for (BooleanCallback running : (ArrayList<BooleanCallback>) transitions) {
                running.pause(view);
            }
        }

        targetTransition.captureValues(view, true);

        // Leave the current scene and clear its tag
        AddressFormat.exitScene(view.getTag(2131297752));
        view.setTag(2131297752, null);

        ViewStateListener listener = new ViewStateListener();
        listener.transition = targetTransition;
        listener.root = view;

        view.addOnAttachStateChangeListener(listener);
        view.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    /**
     * Returns this thread's cache. A new one is built when none was set or when the weak reference
     * has been cleared by garbage collection. The new cache is stored behind a fresh
     * WeakReference, so it can be collected again once no caller holds it.
     */
    public static t.b_2 getTransitionCache() {
        Reference ref = (Reference)cacheHolder.get();
        t.b_2 result = ref != null ? (t.b_2)ref.get() : null;
        if (result != null) {
            return result;
        } else {
            result = new t.b_2();
            ThreadLocal weakRef = cacheHolder;
            weakRef.set(new WeakReference(result));
            return result;
        }
    }
}
