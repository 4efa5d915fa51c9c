package delivery;

import com.google.android.datatransport.Priority;

/** How urgently an event is delivered; each maps to the transport library's own priority. */
public enum DeliveryPriority {
    DEFAULT(Priority.DEFAULT),
    VERY_LOW(Priority.VERY_LOW),
    HIGHEST(Priority.HIGHEST);

    public final Priority priority;

    DeliveryPriority(Priority priority) {
        this.priority = priority;
    }
}
