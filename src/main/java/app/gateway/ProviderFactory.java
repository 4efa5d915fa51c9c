package app.gateway;

import app.store.EventStore;
import app.store.StoreOptions;
import app.store.StoreQueue;

import app.scheduling.TaskScheduler;

import app.values.Defaults;

import lazy.LazyProvider;

import app.storage.EventSettings;
import app.storage.SwitchSupplier;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Builds an EventStore (variant 0) or a StoreQueue (variant 1). Each get() call creates a new
 * instance.
 */
public final class ProviderFactory implements LazyProvider {

    public final int variant;
    public final LazyProvider param0;
    public final LazyProvider param1;
    public final LazyProvider param2;
    public final LazyProvider param3;

    /**
     * param2 must yield an EventStore, as a variant 0 factory does. param3 must yield a
     * TaskScheduler.
     */
    public ProviderFactory(LazyProvider param0, LazyProvider param1, ProviderFactory param2, LazyProvider param3) {
        this.variant = 1;
        this.param0 = param0;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
    }

    public ProviderFactory(ContextSupplier param0, LazyProvider param1, ContextSupplier param2) {
        this.variant = 0;
        SwitchSupplier connector = Defaults.connector;
        this.param0 = param0;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = connector;
    }

    @Override
    public final Object get() {
        switch (this.variant) {
            case 0: {
                // The dependencies are resolved in this order, param0 through param3, before the
                // store is built.
                Context context = (Context)this.param0.get();
                EventSettings settings = (EventSettings)this.param1.get();
                StoreOptions options = (StoreOptions)this.param2.get();
                // Resolved but not passed to the store
                this.param3.get();
                return new EventStore(context, settings, options);
            }
        }
        return new StoreQueue((Executor)this.param0.get(), (EventSettings)this.param1.get(), (EventStore)this.param2.get(), (TaskScheduler)this.param3.get());
    }

}
