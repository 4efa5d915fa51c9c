package androidx.recyclerview.widget;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

/**
 * The app's own child bookkeeping for a RecyclerView (app.model.MultiStateListener, kind 10)
 * reaches the RecyclerView's package-private state through here: the view holder of a child,
 * its flags and accessibility state, the adapter and the attach listeners.
 */
public final class ChildHelperAccess {
    private ChildHelperAccess() {
    }

    public static RecyclerView.ViewHolder holder(View child) {
        return RecyclerView.getChildViewHolderInt(child);
    }

    public static boolean isTmpDetached(RecyclerView.ViewHolder holder) {
        return holder.isTmpDetached();
    }

    public static boolean shouldIgnore(RecyclerView.ViewHolder holder) {
        return holder.shouldIgnore();
    }

    public static void addFlags(RecyclerView.ViewHolder holder, int flags) {
        holder.addFlags(flags);
    }

    public static void clearFlags(RecyclerView.ViewHolder holder, int flags) {
        holder.mFlags &= ~flags;
    }

    public static int pendingImportance(RecyclerView.ViewHolder holder) {
        return holder.mPendingAccessibilityState;
    }

    public static void setPendingImportance(RecyclerView.ViewHolder holder, int value) {
        holder.mPendingAccessibilityState = value;
    }

    /** The importance the child had before it was hidden, kept by the holder itself. */
    public static int savedImportance(RecyclerView.ViewHolder holder) {
        try {
            return savedImportanceField().getInt(holder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setSavedImportance(RecyclerView.ViewHolder holder, int value) {
        try {
            savedImportanceField().setInt(holder, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.lang.reflect.Field savedImportanceField() throws NoSuchFieldException {
        java.lang.reflect.Field field = RecyclerView.ViewHolder.class.getDeclaredField("mWasImportantForAccessibilityBeforeHidden");
        field.setAccessible(true);
        return field;
    }

    /** Tells the adapter and the attach listeners (last registered first) that child is attached. */
    public static void dispatchAttached(RecyclerView rv, View child) {
        rv.dispatchChildAttached(child);
    }

    /** Tells the adapter and the attach listeners that child is detached. */
    public static void dispatchDetached(RecyclerView rv, View child) {
        rv.dispatchChildDetached(child);
    }

    public static String label(RecyclerView rv) {
        return rv.exceptionLabel();
    }

    /** Queues an accessibility change to apply after the current layout pass. */
    public static void queueImportanceChange(RecyclerView rv, RecyclerView.ViewHolder holder) {
        rv.mPendingAccessibilityImportanceChange.add(holder);
    }

    public static void attachViewToParent(RecyclerView rv, View child, int index, ViewGroup.LayoutParams params) {
        invoke(rv, "attachViewToParent", new Class[]{View.class, int.class, ViewGroup.LayoutParams.class}, child, index, params);
    }

    public static void detachViewFromParent(RecyclerView rv, int index) {
        invoke(rv, "detachViewFromParent", new Class[]{int.class}, index);
    }

    private static void invoke(RecyclerView rv, String name, Class[] types, Object... args) {
        try {
            Method method = ViewGroup.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(rv, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name + " failed", e);
        }
    }
}
