package veldenia.ambi.pages;

import app.log.SoftInputDialogFragment;

class VeldeniaWiFiPage$1 implements androidx.lifecycle.d_2 {
    public final VeldeniaWiFiPage page;
    public final SoftInputDialogFragment wifiDialog;

    public VeldeniaWiFiPage$1(VeldeniaWiFiPage veldeniaWiFiPage, SoftInputDialogFragment wifiDialog) {
        this.page = veldeniaWiFiPage;
        this.wifiDialog = wifiDialog;
    }

    @Override
    public final void n0(androidx.lifecycle.r_2 owner) {
        int i = VeldeniaWiFiPage.DEFAULT_STATE;
        // Turns off the positive button of the dialog captured at construction whenever this
        // callback fires.
        this.page.setPositiveEnabled(this.wifiDialog, false);
    }
}
