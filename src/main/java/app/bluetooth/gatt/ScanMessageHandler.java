/*
 * Handles messages on the connector's scan event looper thread. A message with what 1 carries a
 * two-element array of a Bluetooth device and its advertisement bytes, plus a number in arg2, and
 * usable results are routed to the connector under its lock. Any error during routing is logged
 * rather than thrown.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;
import android.os.Message;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import app.log.DeviceLog;

public final class ScanMessageHandler implements android.os.Handler.Callback {

    public final BluetoothConnector connector;

    public ScanMessageHandler(BluetoothConnector connector) {
        this.connector = connector;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        BluetoothConnector connector = this.connector;
        if (msg.what == 1) {
            Object obj = msg.obj;
            if (obj != null) {
                Object[] data = (Object[])obj;
                if (data.length == 2) {
                    BluetoothDevice bluetoothDevice = (BluetoothDevice)data[0];
                    byte[] manufacturerData = (byte[])data[1];
                    int n2 = msg.arg2;
                    if (manufacturerData != null) {
                        try {
                            // Data under two bytes, or data arriving while the connector is
                            // backgrounded or its activity is finishing, is dropped, yet the
                            // message still counts as handled.
                            if (manufacturerData.length >= 2 && !connector.backgrounded && !connector.activity.isFinishingOrDestroyed()) {
                                synchronized (connector.lock) {
                                    // Data containing a field of type 255 takes the regular scan
                                    // path; anything else goes to onDemoLedScan.
                                    if (
                                        BluetoothConnector.findAdField(255, manufacturerData) != -1
                                    ) {
                                        connector.onLeScanResult(bluetoothDevice, n2, manufacturerData);
                                    } else {
                                        connector.onDemoLedScan(bluetoothDevice, n2, manufacturerData);
                                    }
                                }
                            }
                        }
                        catch (Throwable th) {
                            DeviceLog.error(connector + " doScan " + th, th);
                        }
                    }
                    return true;
                }
            }
        }
        // Other codes and malformed payloads return false, so the Handler falls back to its own
        // handleMessage.
        return false;
    }
}
