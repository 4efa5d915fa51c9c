package messaging;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.base.ComponentBase;
import app.log.DeviceLog;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

/**
 * Kind 1: follows the Bluetooth adapter for the connector. When the adapter comes on, Bluetooth is
 * started again; when it goes off, connections are closed and scanning stops.
 */
public final class StateReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public StateReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (this.kind == 2) {
            // Kind 2: a ComponentBase night-mode source re-applies night mode on each broadcast of
            // its intent filter.
            ((ComponentBase) this.target).dispose();
            return;
        }
        BluetoothConnector connector = (BluetoothConnector) this.target;
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        DeviceLog.info(connector + " adapter state " + state);
        switch (state) {
            case BluetoothAdapter.STATE_ON:
                connector.startBluetooth(false);
                return;
            case BluetoothAdapter.STATE_TURNING_OFF:
            case BluetoothAdapter.STATE_OFF:
                connector.close();
                return;
            default:
                return;
        }
    }
}
