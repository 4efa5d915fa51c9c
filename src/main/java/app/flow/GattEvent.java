package app.flow;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * One GATT callback handed to the queued operations of a connection. type: 1 characteristic read,
 * 2 characteristic write, 3 descriptor write, 4 notification, 5 secure session opened, 6 access
 * role granted. status is the GATT status, 0 for success.
 */
public final class GattEvent {
    public final int type;
    public BluetoothGattCharacteristic characteristic;
    public BluetoothGattDescriptor descriptor;
    public int status;

    public GattEvent(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "GattEvent type=" + type + " status=" + status
                + " characteristic=" + (characteristic != null ? characteristic.getUuid() : null);
    }
}
