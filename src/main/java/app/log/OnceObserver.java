/*
 * Forwards a change to the wrapped observer only while pending is set, clearing it first. Each
 * arming delivers at most one value, and an unarmed wrapper drops the replayed value.
 */
package app.log;

import androidx.lifecycle.Observer;

public final class OnceObserver implements Observer {
    public final Observer observer;
    public boolean pending;

    public OnceObserver(Observer observer) {
        this.observer = observer;
        this.pending = false;
    }

    @Override
    public void onChanged(Object value) {
        if (this.pending) {
            this.pending = false;
            this.observer.onChanged(value);
        }
    }
}
