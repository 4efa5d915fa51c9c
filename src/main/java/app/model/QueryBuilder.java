package app.model;

import app.transport.EventQuery;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * Builds the EventQuery (backend name, priority, extras) that the event store loads a batch for;
 * as a TransportContext builder it serves the transport runtime the same way.
 */
public final class QueryBuilder extends TransportContext.Builder {
    public String name;
    public Priority priority;
    public byte[] extras;

    public QueryBuilder setName(String name) {
        if (name == null) throw new NullPointerException("Null backendName");
        this.name = name;
        return this;
    }

    @Override
    public QueryBuilder setBackendName(String name) {
        return setName(name);
    }

    @Override
    public QueryBuilder setExtras(byte[] extras) {
        this.extras = extras;
        return this;
    }

    @Override
    public QueryBuilder setPriority(Priority priority) {
        if (priority == null) throw new NullPointerException("Null priority");
        this.priority = priority;
        return this;
    }

    @Override
    public EventQuery build() {
        String missing = "";
        if (name == null) missing = " backendName";
        if (priority == null) missing = missing + " priority";
        if (!missing.isEmpty()) throw new IllegalStateException("Missing required properties:" + missing);
        return new EventQuery(name, priority, extras);
    }
}
