/*
 * Completion callback for a DALI scan page that opens the details view of the stored device once
 * the done signal arrives. Kind 0 and every other kind end in the same openDeviceDetails call, and
 * the flag is not read.
 */
package veldenia.ambi.pages;

import app.bluetooth.gatt.DoneCallback;
import app.dali.DaliDevice;

public final class BooleanCallback2 implements DoneCallback {

    public BooleanCallback2(DaliScanPage daliscanpage, DaliDevice e, int i) {
        this.kind = i;
        this.page = daliscanpage;
        this.entry = e;
    }

    @Override
    public final void onDone(boolean flag) {
        switch (this.kind) {
            case 0:
                this.page.openDeviceDetails(this.entry);
                return;
            default:

        }
        this.page.openDeviceDetails(this.entry);
    }

    public final int kind;
    public final DaliScanPage page;
    public final DaliDevice entry;

}
