/*
 * Keeps a VisibilityHost's public started field in step with lifecycle events, writing the field
 * directly on the held target.
 */
package app.visibility;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import state.VisibilityHost;

// Sets the host's started flag on ON_START and clears it on ON_STOP.
public final class VisibilityObserver implements LifecycleEventObserver {
    public final VisibilityHost target;

    public VisibilityObserver(VisibilityHost target) {
        this.target = target;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        VisibilityHost t = this.target;
        // Other events, such as ON_RESUME or ON_DESTROY, leave the flag exactly as it was.
        if (event == Lifecycle.Event.ON_START) {
            t.started = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            t.started = false;
        }
    }
}
