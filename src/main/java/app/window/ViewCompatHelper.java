package app.window;

import java.util.WeakHashMap;

/**
 * Per-view state kept beside the views without holding them: viewMap for views whose insets or
 * accessibility the app handles, tagMap for views the app has tagged.
 */
public final class ViewCompatHelper {
    public static final WeakHashMap viewMap = new WeakHashMap();
    public static final WeakHashMap tagMap = new WeakHashMap();

    private ViewCompatHelper() {
    }
}
