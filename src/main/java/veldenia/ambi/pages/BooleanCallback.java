/*
 * Reacts to the end of an operation in one of two ways, chosen by kind. For kind 0, a failure
 * makes the page's nearest device blink. Any other kind posts a FragmentTask that carries the
 * success flag to the hosting activity's UI thread.
 */
package veldenia.ambi.pages;

import androidx.fragment.app.Fragment;

import app.bluetooth.gatt.DoneCallback;
import app.device.Device;
import app.task.FragmentTask;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.ui.Casa;

public final class BooleanCallback implements DoneCallback {
    public final NearestDevicePage owner;
    /**
     * Only 0 is matched; every other value, including negatives, takes the default branch.
     */
    public final int kind;

    public BooleanCallback(NearestDevicePage owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onDone(boolean success) {
        switch (kind) {
            case 0:
                {
                    NearestDevicePage self = owner;
                    // Kind 0 does nothing on success, and it also does nothing when no nearest
                    // device is known.
                    if (!success) {
                        final Device device = self.nearest;
                        if (device != null) {
                            BluetoothConnector.blinkDevice(device, 60, null);
                        }
                    }
                }
                break;
            default:
                // requireActivity throws IllegalStateException if the page is no longer attached,
                // so this branch needs a live fragment.
                final Fragment self = owner;
                ((Casa) self.requireActivity()).runOnUiThread(new FragmentTask(self, success, 4));
        }
    }
}
