package app.scheduler;

import app.storage.EventStore;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

/**
 * The uploader's stores and scheduler: eventStore keeps the events waiting for upload, lossStore
 * counts the events dropped on the way (the same store when one database holds both), and
 * workScheduler plans the uploads of the contexts that have events.
 */
public final class EventStoreHolder {
    public final EventStore eventStore;
    public final EventStore lossStore;
    public final WorkScheduler workScheduler;

    public EventStoreHolder(EventStore eventStore, EventStore lossStore, WorkScheduler workScheduler) {
        this.eventStore = eventStore;
        this.lossStore = lossStore;
        this.workScheduler = workScheduler;
    }
}
