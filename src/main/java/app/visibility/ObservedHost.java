package app.visibility;

import androidx.lifecycle.LifecycleOwner;

import state.VisibilityHost;

// Observed host: a lifecycle owner that exposes the VisibilityHost to attach to.
public interface ObservedHost extends LifecycleOwner {
    /**
     * Returns the VisibilityHost whose started flag a VisibilityObserver registered on this owner
     * should update.
     */
    VisibilityHost host();
}
