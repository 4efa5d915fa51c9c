/*
 * Runs a deferred step on a UnitInfoPage chosen by action: 0 rebuilds the toolbar buttons, 1
 * applies a pending list refresh, and any other value shows a short "Success" toast.
 */
package veldenia.ambi.pages;

import android.widget.Toast;

import veldenia.ambi.ui.Casa;

public final class PageTask implements Runnable {
   public final int action;
   public final UnitInfoPage page;

   public PageTask(UnitInfoPage page, int action) {
      this.action = action;
      this.page = page;
   }

   @Override
   public final void run() {
      switch(action) {
      case 0:
         this.page.setupToolbarButtons();
         return;
      case 1: {
         // applies a deferred list refresh once the page is attached
         UnitInfoPage page = this.page;
         // Nothing happens unless the page is visible and a refresh is pending; the flag is
         // cleared before the page is prepared.
         if(page.isVisible() && page.listPending) {
            page.listPending = false;
            page.onPrepareStart();
            page.setupToolbarButtons();
         }
         return;
      }
      default:
         Toast.makeText((Casa) this.page.requireActivity(), "Success", Toast.LENGTH_SHORT).show();
      }

   }
}
