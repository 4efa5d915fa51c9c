package veldenia.ambi.pages;

import app.log.SoftInputDialogFragment;

class WiFiSetupPage$2 implements androidx.lifecycle.DefaultLifecycleObserver {
    public final WiFiSetupPage page;
    public final SoftInputDialogFragment wifiDialog;

    public WiFiSetupPage$2(WiFiSetupPage veldeniaWiFiPage, SoftInputDialogFragment wifiDialog) {
        this.page = veldeniaWiFiPage;
        this.wifiDialog = wifiDialog;
    }

    @Override
    public final void onStart(androidx.lifecycle.LifecycleOwner owner) {
        // Turns the captured dialog's positive button back on, undoing what VeldeniaWiFiPage$1
        // does.
        this.page.setPositiveEnabled(this.wifiDialog, true);
    }
}
