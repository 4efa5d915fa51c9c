package app.result;

/** A result handed back to a waiting activity-result callback (TaskRunnable kind 2). */
public final class BitmapDescriptor {
    public final Object value;

    public BitmapDescriptor(Object value) {
        this.value = value;
    }
}
