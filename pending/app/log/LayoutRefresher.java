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
                int ignored = GroupView.NONE;
                // y is reset and q.q.k() called only when x was not already true.
                if (true != centerFlexboxLayoutManager.x) {
                    centerFlexboxLayoutManager.x = true;
                    centerFlexboxLayoutManager.y = 0;
                    if (centerFlexboxLayoutManager.q != null) {
                        centerFlexboxLayoutManager.q.q.k();
                    }
                }
                // A new DelegatingHolder is installed on every call, before C0() runs.
                ActionDispatcher actionFilter = new ActionDispatcher(16, centerFlexboxLayoutManager);
                centerFlexboxLayoutManager.sizeCalculator = new DelegatingHolder(actionFilter);
                centerFlexboxLayoutManager.C0();
                break;
        }
    }
}
