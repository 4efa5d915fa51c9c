package app.pagekeys;

import api.ActionConsumer;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.io.Closeable;

public interface DestroyableCloseable extends Closeable, LifecycleObserver, ActionConsumer {
    /**
     * Annotated for ON_DESTROY, so a lifecycle owner that observes this object closes it when it
     * is destroyed.
     */
    @Override
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    void close();
}
