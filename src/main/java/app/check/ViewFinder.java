package app.check;

import android.view.View;
import android.view.ViewGroup;

/**
 * Finds a view of a given id below a root view, for the item renderers that bind their rows by
 * hand. Only the root's descendants are searched, not the root itself; a root that is no
 * ViewGroup has none.
 */
public final class ViewFinder {

    private ViewFinder() {
    }

    /** The first descendant of root with the id, searching each child's tree in order; else null. */
    public static View findChildViewById(View root, int id) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** As findChildViewById, but a missing view is an error naming its id. */
    public static View requireChildViewById(View root, int id) {
        View view = findChildViewById(root, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return view;
    }

    public static View findChildById(View root, int id) {
        return findChildViewById(root, id);
    }

    public static View findChildView(View root, int id) {
        return findChildViewById(root, id);
    }

    public static View findOptionalViewById(View root, int id) {
        return findChildViewById(root, id);
    }

    public static View findView(View root, int id) {
        return findChildViewById(root, id);
    }

    public static View find(View root, int id) {
        return findChildViewById(root, id);
    }
}
