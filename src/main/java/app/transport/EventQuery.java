package app.transport;

import app.model.QueryBuilder;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.TransportContext;

import java.util.Arrays;

/**
 * The transport context that the event store's batch loader queries by: backend name, priority
 * and the backend's extras. It is a TransportContext, so the runtime's schedulers take it as one.
 */
public final class EventQuery extends TransportContext {
    public final String name;
    public final Priority priority;
    public final byte[] extras;

    public EventQuery(String name, Priority priority, byte[] extras) {
        if (name == null) throw new NullPointerException("Null backendName");
        if (priority == null) throw new NullPointerException("Null priority");
        this.name = name;
        this.priority = priority;
        this.extras = extras;
    }

    public static QueryBuilder builder() {
        return new QueryBuilder();
    }

    @Override
    public String getBackendName() {
        return name;
    }

    @Override
    public byte[] getExtras() {
        return extras;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TransportContext)) return false;
        TransportContext other = (TransportContext) o;
        return name.equals(other.getBackendName()) && priority == other.getPriority()
                && Arrays.equals(extras, other.getExtras());
    }

    @Override
    public int hashCode() {
        return ((name.hashCode() ^ 1000003) * 1000003 ^ Arrays.hashCode(extras)) * 1000003 ^ priority.hashCode();
    }
}
