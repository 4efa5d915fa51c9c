package androidx.viewpager2.adapter;

import android.view.View;
import android.widget.FrameLayout;

/**
 * The app's fragment lifecycle dispatcher (veldenia.ambi.pages.MultiHolder, kind 16) puts a
 * page fragment's new view into its pager container through the adapter's package-private step.
 */
public final class FragmentStateAdapterAccess {
    private FragmentStateAdapterAccess() {
    }

    public static void addViewToContainer(FragmentStateAdapter adapter, View view, FrameLayout container) {
        adapter.addViewToContainer(view, container);
    }
}
