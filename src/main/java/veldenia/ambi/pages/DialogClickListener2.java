/*
 * Handles a dialog button on the firmware upgrade page. Action 0 starts the extended upgrade with
 * 0. Any other action starts it with the domain's extendedFirmwareVersion when units still need
 * it. With no units left, it ends the flow in state 9 with a zero total.
 */
package veldenia.ambi.pages;

import android.content.DialogInterface;

import veldenia.ambi.ui.Casa;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int action;
    public final FirmwareUpgradePage2 page;

    public DialogClickListener2(FirmwareUpgradePage2 firmwareUpgradePage2, int i) {
        this.action = i;
        this.page = firmwareUpgradePage2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface di, int i) {
        switch (this.action) {
            case 0:
                this.page.startExtendedUpgrade(0);
                return;
            default:
                FirmwareUpgradePage2 firmwareUpgradePage2 = this.page;
                // A requiredCount of zero or less means nothing is left to upgrade, so the page
                // only redraws in its final state.
                if (firmwareUpgradePage2.requiredCount > 0) {
                    firmwareUpgradePage2.startExtendedUpgrade(((Casa) firmwareUpgradePage2.requireActivity()).domain.extendedFirmwareVersion);
                    return;
                }
                firmwareUpgradePage2.state = 9;
                firmwareUpgradePage2.totalCount = 0;
                firmwareUpgradePage2.updateUi(true);
                return;
        }
    }
}
