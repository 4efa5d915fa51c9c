package backend;

import java.util.Arrays;
import java.util.Objects;

import delivery.DeliveryPriority;

/**
 * Where events go: the backend's name, its extras (may be null) and the delivery priority.
 */
public final class BackendContext {
    public final String backendName;
    public final byte[] extras;
    public final DeliveryPriority priority;

    public BackendContext(String backendName, byte[] extras, DeliveryPriority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BackendContext)) {
            return false;
        }
        BackendContext other = (BackendContext) o;
        return this.backendName.equals(other.backendName) && Arrays.equals(this.extras, other.extras) && this.priority == other.priority;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.backendName, Arrays.hashCode(this.extras), this.priority);
    }

    @Override
    public String toString() {
        return "BackendContext(" + this.backendName + ", " + this.priority + ", " + (this.extras == null ? "" : android.util.Base64.encodeToString(this.extras, android.util.Base64.NO_WRAP)) + ")";
    }
}
