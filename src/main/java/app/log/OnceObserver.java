package app.log;

import androidx.lifecycle.y_2;

public final class OnceObserver implements y_2 {
    public final y_2 observer;
    public boolean pending;

    public OnceObserver(y_2 observer) {
        this.observer = observer;
        this.pending = false;
    }

    @Override // androidx.lifecycle.y_2
    public void a(Object value) {
        // Forwards one value per pending flag, then drops values until pending is set again.
        if (this.pending) {
            this.pending = false;
            this.observer.a(value);
        }
    }
}
