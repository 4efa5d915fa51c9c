/*
 * Runnable run on behalf of a network list page, with its work chosen by mode. Mode 0 reloads the
 * networks, refreshes the list and rebuilds the toolbar buttons, in that order. Any other mode
 * puts a refresh action on the toolbar when one is available and then schedules the next refresh,
 * which happens even without a toolbar.
 */
package veldenia.ambi.pages;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

public final class PageRefreshTask2 implements Runnable {
   public final int mode;
   public final NetworkListPage page;

   public PageRefreshTask2(NetworkListPage page, int mode) {
      this.mode = mode;
      this.page = page;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0: {
            NetworkListPage page = this.page;
            page.loadNetworks();
            page.refreshNetworkList();
            page.setupToolbarButtons();
            return;
         }
         default: {
            NetworkListPage page = this.page;
            PageActionBar actions = page.obtainToolbarController();
            if (actions != null) {
               Casa casa = (Casa) page.getActivity();
               byte[] defaults = UiUtils.DEFAULT_BYTES;
               actions.showTrailingText("", "refresh", UiUtils.getDrawable(casa.getResources(), 2131231113), page, Boolean.TRUE);
            }
            page.scheduleRefresh();
            return;
         }
      }
   }
}
