/*
 * Completion callback for actions on a DALI device page. The kind value picks what the page does
 * once the operation reports done, and no branch reads the flag passed to onDone.
 */
package veldenia.ambi.pages;

import app.dali.DaliDevice;
import app.bluetooth.gatt.DoneCallback;

public final class DeviceTestCallback implements DoneCallback {
    public final int kind;
    public final DaliDevicePage page;
    public final DaliDevice item;

    public DeviceTestCallback(DaliDevicePage daliDevicePage, DaliDevice daliDevice, int kind) {
        this.kind = kind;
        this.page = daliDevicePage;
        this.item = daliDevice;
    }

    @Override
    public final void onDone(boolean z) {
        switch (this.kind) {
            case 0:
                DaliDevicePage devicePage = this.page;
                // Kind 0 removes the twelve dt1_ rows from the page before it asks the device for
                // its status again, so none of the old rows stay while the new request is pending.
                devicePage.removeRow("dt1_rated_duration");
                devicePage.removeRow("dt1_features");
                devicePage.removeRow("dt1_test_result");
                devicePage.removeRow("dt1_battery_charge");
                devicePage.removeRow("dt1_failures");
                devicePage.removeRow("dt1_em_status");
                devicePage.removeRow("dt1_em_mode");
                devicePage.removeRow("dt1_lamp_em_time");
                devicePage.removeRow("dt1_lamp_time");
                devicePage.removeRow("dt1_em_level");
                devicePage.removeRow("dt1_em_level_min");
                devicePage.removeRow("dt1_em_level_max");
                devicePage.requestStatus(this.item);
                break;
            case 1:
                this.page.reload(this.item);
                break;
            // Kinds 2 and 3 do the same thing.
            case 2:
                this.page.showMenu(this.item);
                break;
            case 3:
                this.page.showMenu(this.item);
                break;
            // Any other kind requests the status and then schedules the page's next refresh.
            default:
                DaliDevicePage devicePage2 = this.page;
                devicePage2.requestStatus(this.item);
                devicePage2.scheduleRefresh();
                break;
        }
    }
}
