package androidx.fragment.app;

/**
 * The app's own fragment lifecycle dispatcher (veldenia.ambi.pages.MultiHolder, kind 16) reads a
 * fragment manager's package-private parent fragment through here.
 */
public final class FragmentManagerAccess {
    private FragmentManagerAccess() {
    }

    /** The fragment whose child fragments the manager holds, or null for an activity's manager. */
    public static Fragment parent(FragmentManager manager) {
        return manager.getParent();
    }
}
