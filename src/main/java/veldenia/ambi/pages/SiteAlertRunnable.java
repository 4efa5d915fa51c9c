/*
 * Runs a follow-up for a SiteEditFragment chosen by mode and status. Status 8 either restarts the
 * app or pops the back stack. Other statuses reset the shared alertShowing flag and show a
 * "SitePageAlert" dialog. Only modes other than 0 end by calling finishEditing.
 */
package veldenia.ambi.pages;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

public final class SiteAlertRunnable
        implements Runnable {
    public final int mode;
    public final SiteEditFragment owner;
    public final int status;

    /**
     * The third argument becomes mode; the second is the status.
     */
    public SiteAlertRunnable(SiteEditFragment owner, int status, int input) {
        this.mode = input;
        this.owner = owner;
        this.status = status;
    }

    @Override
    public final void run() {

        SiteEditFragment siteEditFragment = this.owner;
        int status = this.status;
        switch (mode) {
            default: {
                // In any mode other than 0, status 8 restarts the app instead of alerting.
                if (status == 8) {
                    ((Casa) siteEditFragment.requireActivity()).restartApp();
                } else {

                    UiUtils.alertShowing = false;
                    UiUtils.showDialog((Casa) siteEditFragment.requireActivity(),
                            "SitePageAlert", -1, 2131822233, 2131820677, null, -1, null);
                }
                // Reached after both branches, so editing is finished even when a restart was
                // requested.
                siteEditFragment.finishEditing();
                return;

            }
            // Mode 0 never calls finishEditing. Status 8 pops the back stack without an
            // alert. Otherwise the alert text depends on whether the fragment was creating.
            case 0: {

                if (status == 8) {

                    byte[] bytes = UiUtils.bytes;
                    ((Casa) siteEditFragment.requireActivity()).getSupportFragmentManager().popBackStack();
                    return;
                } else {

                    int texid;
                    // The creating flag picks between two message resources.
                    if (siteEditFragment.creating) {
                        texid = 2131822232;
                    } else {
                        texid = 2131822236;
                    }

                    UiUtils.alertShowing = false;
                    UiUtils.showDialog((Casa) siteEditFragment.requireActivity(),
                            "SitePageAlert", -1, texid, 2131820677, null, -1, null);
                    return;
                }

            }
        }
    }
}
