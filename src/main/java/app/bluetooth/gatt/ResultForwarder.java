/*
 * Passes a firmware lookup result to the FirmwareUpdater. A package starts the update through
 * begin, while null fails it, with the updater's timeoutTask given as the failed operation.
 */
package app.bluetooth.gatt;

import app.model.FirmwareListener;
import app.model.FirmwarePackage;

public final class ResultForwarder implements FirmwareListener {

    public final FirmwareUpdater device;

    public ResultForwarder(FirmwareUpdater firmwareUpdater) {
        this.device = firmwareUpdater;
    }

    @Override // app.model.FirmwareListener
    public final void onFirmwarePackage(FirmwarePackage firmwarePackage) {
        FirmwareUpdater firmwareUpdater = this.device;
        if (firmwarePackage != null) {
            firmwareUpdater.begin(firmwarePackage);
        } else {
            firmwareUpdater.fail(firmwareUpdater.timeoutTask);
        }
    }
}
