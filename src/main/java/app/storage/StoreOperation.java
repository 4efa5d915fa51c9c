package app.storage;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * The step that stores one event and asks for its upload, run by the transport's
 * SynchronizationGuard as its critical section.
 */
public interface StoreOperation extends SynchronizationGuard.CriticalSection {
    Object storeEvent();

    @Override
    default Object execute() {
        return storeEvent();
    }
}
