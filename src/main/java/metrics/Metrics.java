package metrics;

import android.graphics.Rect;

/**
 * The size of a window, in pixels.
 */
public final class Metrics {
    private final Rect bounds;

    public Metrics(Rect bounds) {
        this.bounds = new Rect(bounds);
    }

    public Rect getBounds() {
        return new Rect(this.bounds);
    }
}
