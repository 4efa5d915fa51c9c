/*
 * Callback that, when fired, notifies the unit's listeners with code 32 and then asks the list
 * page to sync the next network from the stored items; both steps run whatever boolean is passed.
 */
package veldenia.ambi.pages;


import model.Network2;
import app.model.BoolListener;
import app.model.ThrottledUpdater;

import java.util.List;

public final class ConfirmListener implements BoolListener {
    public final NetworkListPage page;
    public final Network2 unit;
    public final List items;

    public ConfirmListener(NetworkListPage networkListPage, Network2 gatewayState, List list) {
        this.page = networkListPage;
        this.unit = gatewayState;
        this.items = list;
    }

    @Override
    public final void onChanged(boolean z) {
        NetworkListPage page = this.page;

        ThrottledUpdater unit = this.unit;
        unit.dispatchToListeners(32, unit);
        page.syncNextNetwork(this.items);
    }
}
