package k4;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.lang.reflect.Constructor;

/**
 * Settles a released swipe-dismiss view frame by frame and then reports whether it was dismissed:
 * the behaviour's own settle step, which it keeps private, so it is reached by reflection.
 */
public final class a_2 implements Runnable {
    private final Runnable settle;

    public a_2(SwipeDismissBehavior behavior, View view, boolean dismiss) {
        try {
            Constructor constructor = Class.forName(SwipeDismissBehavior.class.getName() + "$SettleRunnable")
                    .getDeclaredConstructor(SwipeDismissBehavior.class, View.class, boolean.class);
            constructor.setAccessible(true);
            settle = (Runnable) constructor.newInstance(behavior, view, dismiss);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void run() {
        settle.run();
    }
}
