package veldenia.ambi.pages;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Ties a key update (kind 13, a DialogActionHandler) to the host's lifecycle: it starts once the
 * host takes it, and its dialog goes when the host is destroyed.
 */
public final class TransactionProgressListener implements DefaultLifecycleObserver {
    public final int kind;
    public final DialogActionHandler handler;
    public boolean started;

    public TransactionProgressListener(int kind, DialogActionHandler handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        if (!started) {
            started = true;
            handler.start();
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        owner.getLifecycle().removeObserver(this);
        handler.dismiss();
    }
}
