/*
 * Handles a click on a lamp page in one of two ways, chosen by the mode given at construction.
 * Mode 0 shows a confirmation dialog whose confirm button triggers a `DialogClickListener` with
 * code 25 for this device. Any other mode sets the unit controller's value to -1 when the network
 * grants the admin role, and then always starts an identify blink.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.view.View;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.device.Device;
import app.ui.dialog.ShapedDialogBuilder;
import app.log.DialogClickListener;
import app.model.KeyRole;
import app.model.Unit;

public final class UnitActionClickListener implements View.OnClickListener {
    public final int mode;
    public final LampPage page;
    public final Device unit;

    public UnitActionClickListener(LampPage devicePage3, Device device, int i) {
        this.mode = i;
        this.page = devicePage3;
        this.unit = device;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                {
                    // Ask for confirmation before the administrative unpair
                    LampPage page = this.page;
                    // The flag is cleared before the null check, so it is reset even when no
                    // dialog is shown.
                    UiUtils.stateFlag = false;
                    Device unit = this.unit;
                    if (unit != null) {
                        ShapedDialogBuilder dialog = UiUtils.createDialog((Casa) page.requireActivity(), -1, "Administrative unpair", -1,
                                "Perform administrative unpair using your admin account?\n\nInternet connection is required and operation will be recorded to cloud.",
                                2131820677, new DialogClickListener(page, 25, unit), 2131820638, null);
                        UiUtils.showDialog((Casa) page.requireActivity(), "UnitPageDialog", dialog, true);
                    }
                    return;
                }
            default:
                {
                    LampPage page = this.page;
                    Device unit = this.unit;
                    // There is no null check for `unit` in this branch, so a null device throws
                    // here.
                    Unit deviceUnit = unit.getUnit();
                    if (deviceUnit != null && deviceUnit.getController() != null && unit.getNetwork() != null) {
                        Network2 network = unit.getNetwork();
                        if (network.hasRole(KeyRole.RoleAdmin)) {
                            // Written only for admins. `(byte) -1` is all bits set, 0xFF.
                            deviceUnit.getController().setValue((byte) -1);
                        }
                    }
                    // The blink starts even when the admin branch above did not run.
                    new IdentifyBlinker((Casa) page.requireActivity(), unit).start();
                    return;
                }
        }
    }
}
