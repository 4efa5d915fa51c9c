/*
 * Continues a firmware upgrade on a FirmwareUpgradePage2 once a preparatory step reports success
 * or failure. Mode 0 starts the page's already prepared upgradeTask, or on failure drops it and
 * falls back to startExtendedUpgrade(0). Any other mode builds a new extended-grade updater for
 * pairingDevice and starts it, or on failure forgets the pairing device.
 */
package veldenia.ambi.pages;

import app.bluetooth.gatt.DoneCallback;
import app.bluetooth.gatt.FirmwareUpdater;
import app.model.FirmwareGrade;

public final class PendingResultCallback implements DoneCallback
{
    public final int mode;
    public final FirmwareUpgradePage2 page;

    public PendingResultCallback(FirmwareUpgradePage2 firmwareUpgradePage2, int i)
    {
        this.mode = i;
        this.page = firmwareUpgradePage2;
    }

    @Override
    public final void onDone(boolean result)
    {
        int i = this.mode;
        FirmwareUpgradePage2 page = this.page;
        switch (i)
        {
            case 0:
                if (result)
                {
                    // A successful result in mode 0 requires upgradeTask to be set; the page is
                    // attached before start so the updater reports back to it.
                    FirmwareUpdater updateTask = page.upgradeTask;
                    updateTask.page = page;
                    updateTask.start();
                }
                else
                {
                    page.upgradeTask = null;
                    page.startExtendedUpgrade(0);
                }
                break;
            default:
                if (result)
                {
                    // The new updater is stored on the page before it starts, so the page holds
                    // the running task.
                    FirmwareUpdater updateTask = new FirmwareUpdater(page.pairingDevice, null, FirmwareGrade.FirmwareGradeExtended, false, false);
                    page.upgradeTask = updateTask;
                    updateTask.page = page;
                    updateTask.start();
                }
                else
                {
                    page.pairingDevice = null;
                }
                break;
        }
    }

}
