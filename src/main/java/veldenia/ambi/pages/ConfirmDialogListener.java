/*
 * Dialog button handler for a FirmwareUpgradePage: mode 0 calls updateSwitches, and every other
 * mode sets the page's stage to 5 and then starts a refresh.
 */
package veldenia.ambi.pages;

import android.content.DialogInterface;

public final class ConfirmDialogListener
    implements DialogInterface.OnClickListener
{
    public final int mode;
    public final FirmwareUpgradePage page;


    public ConfirmDialogListener(FirmwareUpgradePage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                this.page.updateSwitches();
                return;
            }
            default: {
                FirmwareUpgradePage page = this.page;
                // The stage is written first, so startRefresh runs with stage already at 5.
                page.stage = 5;
                page.startRefresh();
                return;
            }
        }
    }
}
