package metrics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.WindowManager;

/**
 * Measures the window a context currently shows in: an activity's own window, or for any other
 * context the window manager's current window.
 */
public final class MetricsCalculator {
    public static final MetricsCalculator INSTANCE = new MetricsCalculator();

    private MetricsCalculator() {
    }

    public Metrics computeCurrent(Context context) {
        WindowManager windowManager = context instanceof Activity
                ? ((Activity) context).getWindowManager()
                : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= 30) {
            return new Metrics(windowManager.getCurrentWindowMetrics().getBounds());
        }
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return new Metrics(new Rect(0, 0, size.x, size.y));
    }
}
