/*
 * Sends Wi-Fi credentials as the text "password,ssid,FI" to the setup characteristic and tells the
 * listener whether the write reported status 0. forwardApplied writes the payload, and a failed
 * lookup, set or write disconnects the link. When the queue is torn down, forwardCompleted reports
 * false.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import app.flow.GattEvent;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.pages.WiFiPageClickListener;

public final class WriteOperation extends DeviceAction {

    public final String payload;
    public final GattConnection gatt;
    public final WiFiPageClickListener listener;

    public WriteOperation(GattConnection gatt, GattConnection manager, String password, String ssid, WiFiPageClickListener listener) {
        super(manager);
        this.gatt = gatt;
        // Example: password "abc" and ssid "home" give "abc,home,FI". Commas inside either value
        // are written as they are.
        this.payload=new StringBuilder().append(password).append(',').append(ssid).append(',').append("FI").toString();
        this.listener = listener;
    }

    @Override
    public final boolean execute(DeviceAction action, GattEvent event) {
        // Every event that reaches execute ends this action, and only status 0 counts as success.
        boolean ok = event.status == 0;
        listener.update(ok);
        return true;
    }

    @Override
    public final void forwardApplied(DeviceAction action) {
        BluetoothGattCharacteristic wifiChar = gatt.findCharacteristic(BluetoothConnector.SETUP_CHAR_UUID);
        action.characteristic = wifiChar;
        boolean ok = false;
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        if (action.manager.gatt != null
                && (wifiChar != null)
                && wifiChar.setValue(payload.getBytes())) {
            action.characteristic.setWriteType(2/* WRITE_TYPE_DEFAULT */);
            ok = action.manager.gatt.writeCharacteristic(action.characteristic);
        }
        if (!ok) {
            gatt.disconnect();
        }
    }

    @Override
    public final void forwardCompleted(DeviceAction action) {
        listener.update(false);
    }
}
