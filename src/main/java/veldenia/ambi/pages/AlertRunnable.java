/*
 * Runs one of two actions on a SiteListPage, chosen by mode: 0 clears the shared
 * UiUtils.pendingAlert flag and shows the site list alert, and any other value reattaches the
 * page.
 */
package veldenia.ambi.pages;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

public final class AlertRunnable implements Runnable {
    public final int mode;
    public final SiteListPage page;

    public AlertRunnable(SiteListPage siteListPage, int i) {
        this.mode = i;
        this.page = siteListPage;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                androidx.fragment.app.Fragment fragment = this.page;
                fragment.getClass();
                // The flag is cleared before the alert is shown, so it no longer reads as pending
                // once the alert is up.
                UiUtils.pendingAlert = false;
                UiUtils.showAlert((Casa) fragment.requireActivity(), "SiteListPageAlert", -1, 2131822235, 2131820677, null, -1, null);
                return;
            default:
                this.page.reattach();
                return;
        }
    }
}
