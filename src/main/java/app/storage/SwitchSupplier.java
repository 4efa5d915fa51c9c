/*
 * Implements several lazy providers in one class, with the constructor's kind choosing what get
 * returns. Kinds 0 to 2 return shared constants. Kinds 3 and 4 build a new TimeSource on each
 * call.
 */
package app.storage;

import app.concurrent.Outcome;
import lazy.LazyProvider;
import app.time.TimeSource;

import java.util.concurrent.Executors;

public final class SwitchSupplier implements LazyProvider {
    public final int kind;

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return "com.google.android.datatransport.events";
            case 1:
                return Schema.VERSION;
            case 2:
                return EventStoreConfig.DEFAULT;
            case 3:
                return new TimeSource(1);
            case 4:
                return new TimeSource(0);
            // Any kind other than 0 to 4 builds a new Outcome, with a fresh single-thread
            // executor, on every call.
            default:
                return new Outcome(2, Executors.newSingleThreadExecutor());
        }
    }

    public SwitchSupplier(int i) {
        this.kind = i;
    }
}
