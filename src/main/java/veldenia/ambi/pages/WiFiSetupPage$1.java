package veldenia.ambi.pages;

import app.log.SoftInputDialogFragment;

class WiFiSetupPage$1 implements androidx.lifecycle.DefaultLifecycleObserver {
    public final WiFiSetupPage page;
    public final SoftInputDialogFragment wifiDialog;

    public WiFiSetupPage$1(WiFiSetupPage veldeniaWiFiPage, SoftInputDialogFragment wifiDialog) {
        this.page = veldeniaWiFiPage;
        this.wifiDialog = wifiDialog;
    }

    @Override
    public final void onStart(androidx.lifecycle.LifecycleOwner owner) {
        // Turns off the positive button of the dialog captured at construction whenever this
        // callback fires.
        this.page.setPositiveEnabled(this.wifiDialog, false);
    }
}
