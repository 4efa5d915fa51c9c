/*
 * Carries the outcome of a device step back to the UI thread: onDone wraps the flag, the device
 * and the cell holder into a PairingUpdater and posts it with the activity's runOnUiThread.
 */
package veldenia.ambi.pages;

import app.bluetooth.gatt.DoneCallback;
import app.device.Device;
import app.pairing.PairingUpdater;
import veldenia.ambi.ui.Casa;

public final class UiThreadResultCallback implements DoneCallback {

    public final DeviceAssignFragment fragment;
    public final Casa activity;
    public final CellViewHolder callback;
    public final Device device;

    public UiThreadResultCallback(DeviceAssignFragment deviceAssignFragment, Casa activity, CellViewHolder deviceCallback, Device device) {
        this.fragment = deviceAssignFragment;
        this.activity = activity;
        this.callback = deviceCallback;
        this.device = device;
    }

    /**
     * proceed is passed through unchanged; the updater, not this callback, acts on it.
     */
    @Override
    public final void onDone(boolean proceed) {
        DeviceAssignFragment frag = fragment;
        Device target = device;
        CellViewHolder cb = callback;
        activity.runOnUiThread(new PairingUpdater(frag, cb, proceed, target, activity, 1));
    }
}
