package app.handles;

import app.reactive.disposable.Disposable;

/**
 * What a cancelled task undoes. Kind 3: the delayed run it had scheduled (target is its
 * Disposable) is disposed.
 */
public final class CancelHandle {
    public final int kind;
    public final Object target;

    public CancelHandle(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public void cancel() {
        if (this.kind == 3) {
            ((Disposable) this.target).dispose();
            return;
        }
        throw new IllegalStateException("unknown cancel handle kind " + this.kind);
    }
}
