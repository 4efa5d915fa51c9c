/*
 * Carries one state code and level, and when run hands them to the FirmwareUpdater's page
 * listener. page is read at run time, so if it has become null nothing is called.
 */
package app.bluetooth.gatt;

public final class ProgressRunnable implements Runnable {

    public final FirmwareUpdater device;
    public final float level;
    public final int stateId;

    public ProgressRunnable(FirmwareUpdater firmwareUpdater, int i, float f) {
        this.device = firmwareUpdater;
        this.stateId = i;
        this.level = f;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ProgressListener progressListener = this.device.page;
        if (progressListener != null) {
            progressListener.onProgress(this.stateId, this.level);
        }
    }
}
