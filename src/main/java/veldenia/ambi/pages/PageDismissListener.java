/*
 * Links a site privileges page to two callbacks. A result is passed to the UI thread as an
 * `IntActionTask` that carries the page, the result code and the constant 3; the object argument
 * is ignored. A dismiss removes the selection highlight from the page's selected view and forgets
 * that view.
 */
package veldenia.ambi.pages;

import android.view.View;

import app.cloud.network.ResultCallback;
import veldenia.ambi.ui.Casa;
import app.dispatch2.IntActionTask;

public final class PageDismissListener implements ResultCallback, OnDismissCallback {
    public final SitePrivilegesPage page;

    public PageDismissListener(SitePrivilegesPage sitePrivilegesPage) {
        this.page = sitePrivilegesPage;
    }

    @Override
    public void onResult(int i, Object obj) {
        SitePrivilegesPage sitePrivilegesPage = this.page;
        ((Casa) sitePrivilegesPage.requireActivity()).runOnUiThread(new IntActionTask(sitePrivilegesPage, i, 3));
    }

    @Override
    public void onDismiss() {
        SitePrivilegesPage sitePrivilegesPage = this.page;
        View view = sitePrivilegesPage.selectedView;
        if (view != null) {
            view.setSelected(false);
            sitePrivilegesPage.selectedView = null;
        }
    }
}
