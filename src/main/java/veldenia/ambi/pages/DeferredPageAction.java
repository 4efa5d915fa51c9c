/*
 * Runs one of two page actions later as a Runnable: actionId 0 leaves the page by popping the back
 * stack, and any other value reloads the list and resets the toolbar.
 */
package veldenia.ambi.pages;

import android.widget.Button;

import app.ui2.HostActivity;
import veldenia.ambi.ui.Casa;

public final class DeferredPageAction implements Runnable {
    public final int actionId;
    public final CasaListPage page;

    public DeferredPageAction(CasaListPage page, int actionId) {
        this.actionId = actionId;
        this.page = page;
    }

    @Override
    public final void run() {
        int i = this.actionId;
        final CasaListPage page = this.page;
        switch (i) {
            case 0:
                HostActivity activity = (Casa) page.requireActivity();
                activity.getSupportFragmentManager().popBackStack();
                return;
            default:
                // The shared counter restarts at 0 before onRefresh, so the rebuilt items get ids
                // from 1 again.
                CasaListPage.idCounter.set(0);
                page.onRefresh();
                page.hideButton((Button) page.binding.actionButton);
                page.setupToolbarButtons();
                return;
        }
    }
}
