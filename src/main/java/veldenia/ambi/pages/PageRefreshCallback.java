/*
 * Completion callback for a step on a firmware-upgrade page: it updates the page's counter,
 * pairing slot and state, then posts a refresh runnable to the activity's UI thread.
 */
package veldenia.ambi.pages;

import app.bluetooth.gatt.DoneCallback;

import veldenia.ambi.ui.Casa;

public final class PageRefreshCallback implements DoneCallback {
    public final FirmwareUpgradePage2 page;
    public final int state;

    public PageRefreshCallback(FirmwareUpgradePage2 page, int state) {
        this.page = page;
        this.state = state;
    }

    @Override // app.bluetooth.gatt.DoneCallback
    public final void onDone(boolean changed) {
        FirmwareUpgradePage2 firmwareUpgradePage2 = this.page;
        // totalCount grows only when changed is true, while pairingDevice is cleared in every
        // case.
        if (changed) {
            firmwareUpgradePage2.totalCount++;
        }
        firmwareUpgradePage2.pairingDevice = null;
        // A state of 0 leaves the page's current state untouched; any other value replaces it
        // before the refresh runnable of kind 6 is posted.
        if (this.state != 0) {
            firmwareUpgradePage2.state = this.state;
        }
        ((Casa) firmwareUpgradePage2.requireActivity()).runOnUiThread(new PageRunnable(6, firmwareUpgradePage2));
    }
}
