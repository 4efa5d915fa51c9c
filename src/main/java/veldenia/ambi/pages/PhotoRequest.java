package veldenia.ambi.pages;

import android.content.Intent;

import app.bluetooth.gatt.DoneCallback;

/**
 * Waits for the camera permission of a network settings page, then starts its picker or camera
 * intent. The request code is the menu item id; startActivityForResultSafe keeps its low 16 bits.
 */
public final class PhotoRequest implements DoneCallback {
    public final NetworkSettingsPage page;
    public final Intent intent;
    public final int requestCode;

    public PhotoRequest(NetworkSettingsPage page, Intent intent, int requestCode) {
        this.page = page;
        this.intent = intent;
        this.requestCode = requestCode;
    }

    @Override
    public final void onDone(boolean granted) {
        // Without the permission nothing is started.
        BaseScreenFragment.startActivityForResultSafe(page, intent, requestCode, granted);
    }
}
