/*
 * Listens for dialog button clicks and picks its action from a kind code. For kind 0 the target is
 * a ConnectionController, and its network is asked to synchronize with a UiThreadCallback. For any
 * other kind the target is a LampPage whose Bluetooth device is refreshed.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.content.DialogInterface;
import android.widget.Toast;

import app.device.Device;

import veldenia.ambi.R;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.ui.Casa;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                ((Network2) ((ConnectionController) this.target).network).synchronize(new UiThreadCallback(this));
                return;
            default:
                LampPage lampPage = (LampPage) this.target;
                Device device = lampPage.unit.getDevice();
                // Two things are needed: the unit's device and a Bluetooth connector on the page.
                // If either is missing, only a short error toast is shown and no refresh is
                // attempted.
                if (device != null && lampPage.bluetoothConnector != null) {
                    BluetoothConnector.refreshDevice(device, new UnpairCallback(this));
                    return;
                } else {
                    Toast.makeText((Casa) lampPage.requireActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
