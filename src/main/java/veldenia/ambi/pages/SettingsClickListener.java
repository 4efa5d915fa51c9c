/*
 * Handles taps on the action buttons of a GatewayBasePage's empty-state screens. The action code
 * chooses what to launch through the page's result launchers: location settings, the missing
 * Bluetooth permissions, a Bluetooth-enable request, the contact page, or wireless settings for
 * any other code.
 */
package veldenia.ambi.pages;

import android.content.Intent;
import android.view.View;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.log.DisplayUtils;

public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final GatewayBasePage page;

    public SettingsClickListener(GatewayBasePage page, int action) {
        this.action = action;
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.page.locationPermissionLauncher.launch(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                return;
            case 1: {
                GatewayBasePage page = this.page;
                // Only permissions not yet granted are requested; the empty array only sets the
                // element type for toArray.
                page.nearbyDevicesLauncher.launch(DisplayUtils.getMissingPermissions((Casa) page.getHost(), DisplayUtils.getBluetoothPermissions().toArray(UiUtils.EMPTY_PERMISSIONS)));
                return;
            }
            case 2:
                this.page.enableBluetoothLauncher.launch(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
                return;
            case 3:
                this.page.showContactPage();
                return;
            default:
                this.page.wifiSettingsLauncher.launch(new Intent("android.settings.WIRELESS_SETTINGS"));
                return;
        }
    }
}
