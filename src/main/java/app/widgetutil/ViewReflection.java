package app.widgetutil;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

/**
 * View.computeFitSystemWindows(Rect, Rect), reached by reflection since it is hidden; null when
 * the platform does not have it.
 */
public final class ViewReflection {
    public static final Method computeFitMethod;

    static {
        Method method = null;
        try {
            method = View.class.getDeclaredMethod("computeFitSystemWindows", Rect.class, Rect.class);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            Log.d("ViewUtils", "Could not find method computeFitSystemWindows. Oh well.");
        }
        computeFitMethod = method;
    }

    private ViewReflection() {
    }
}
