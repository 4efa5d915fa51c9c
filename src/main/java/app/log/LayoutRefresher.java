package app.log;

import app.actions.ActionDispatcher;
import app.core.DelegatingHolder;

import veldenia.ambi.core.view.GroupView;
import veldenia.ambi.core.view.recyclerView.CenterFlexboxLayoutManager;

import java.util.function.Consumer;

/**
 * Mode 0 sets pending on a OnceObserver; any other mode rebuilds layout state on a
 * CenterFlexboxLayoutManager.
 */
public final class LayoutRefresher implements Consumer {
    public final int mode;

    public LayoutRefresher(int mode) {
        this.mode = mode;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                ((OnceObserver) obj).pending = true;
                break;
            default:
                CenterFlexboxLayoutManager centerFlexboxLayoutManager = (CenterFlexboxLayoutManager) obj;
                // Turning item prefetch on resets the observed prefetch count and resizes the
                // recycler's view cache; nothing happens when it is already on.
                if (true != centerFlexboxLayoutManager.isItemPrefetchEnabled()) {
                    centerFlexboxLayoutManager.setItemPrefetchEnabled(true);
                }
                // A new DelegatingHolder is installed on every call, before the layout is requested.
                ActionDispatcher actionFilter = new ActionDispatcher(16, centerFlexboxLayoutManager);
                centerFlexboxLayoutManager.sizeCalculator = new DelegatingHolder(actionFilter);
                centerFlexboxLayoutManager.requestLayout();
                break;
        }
    }
}
