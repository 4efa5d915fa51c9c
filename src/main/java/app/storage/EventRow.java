package app.storage;

import app.messaging.MessagingHelper;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

import java.util.HashMap;

/**
 * One stored event as the event store loads it: its row id, the context it was stored for and the
 * event itself.
 */
public final class EventRow extends PersistedEvent {
    public final long id;
    public final TransportContext context;
    public final EventInternal event;

    public EventRow(long id, TransportContext context, EventInternal event) {
        if (context == null) throw new NullPointerException("Null transportContext");
        if (event == null) throw new NullPointerException("Null event");
        this.id = id;
        this.context = context;
        this.event = event;
    }

    /**
     * A builder (MessagingHelper role 8) holding a copy of the event, so metadata can be added
     * before it is built again.
     */
    public static MessagingHelper toBuilder(EventInternal event) {
        MessagingHelper builder = new MessagingHelper(8);
        builder.first = event.getTransportName();
        builder.second = event.getCode();
        builder.third = event.getEncodedPayload();
        builder.handler = event.getEventMillis();
        builder.callback = event.getUptimeMillis();
        builder.extra = new HashMap<>(event.getMetadata());
        return builder;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public TransportContext getTransportContext() {
        return context;
    }

    @Override
    public EventInternal getEvent() {
        return event;
    }

    @Override
    public String toString() {
        return "PersistedEvent{id=" + id + ", transportContext=" + context + ", event=" + event + "}";
    }
}
