/*
 * Completion callback for FirmwareUpgradePage. Mode 0 posts a UiCallbackRunnable with the result
 * to the UI thread. Other modes advance fixtureIndex and reset retryCount on success, then call
 * refreshNextFixture either way, so after a failure the index is unchanged.
 */
package veldenia.ambi.pages;

import app.bluetooth.gatt.DoneCallback;
import app.tasks.UiCallbackRunnable;

import veldenia.ambi.ui.Casa;

public final class StateCallback
    implements DoneCallback
{
    public final FirmwareUpgradePage page;
    public final int mode; // onDone dispatch branch

    public StateCallback(FirmwareUpgradePage page, int mode) {
        this.page = page;
        this.mode = mode;
    }

    @Override
    public void onDone(boolean ok) {
        switch (this.mode) {
            case 0: {
                Casa casa = (Casa) this.page.requireActivity();
                casa.runOnUiThread(new UiCallbackRunnable(this.page, ok, 2));
                return;
            }
        }

        FirmwareUpgradePage page = this.page;
        if (ok) {
            page.fixtureIndex++;
            page.retryCount = 0;
        }

        page.refreshNextFixture();
    }
}
