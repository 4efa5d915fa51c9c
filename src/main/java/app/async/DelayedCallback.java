package app.async;

import android.bluetooth.BluetoothGatt;

import app.ble.SecureConnection;
import app.log.DeviceLog;

import java.io.IOException;

/**
 * Posted by SecureConnection (kind 7) when the handshake characteristic has been read: the value
 * is parsed as the unit's handshake state, then the connection is opened on the given GATT.
 */
public final class DelayedCallback implements Runnable {
    public final Object target;
    public final byte[] data;
    public final BluetoothGatt gatt;
    public final int kind;
    public final boolean flag;

    public DelayedCallback(Object target, byte[] data, BluetoothGatt gatt, int kind, boolean flag) {
        this.target = target;
        this.data = data;
        this.gatt = gatt;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final void run() {
        SecureConnection connection = (SecureConnection) this.target;
        try {
            if (this.data != null) {
                connection.sendData(this.data);
            }
        } catch (IOException e) {
            DeviceLog.error(connection + " handshake read: " + e, e);
            connection.requestDisconnect();
            return;
        }
        connection.onConnectionOpened(this.gatt);
        // As the other connections do once open: the queue is driven, so a gateway's state
        // notify (queued before the connection opened) is applied.
        connection.scheduleReconnect(0);
    }
}
