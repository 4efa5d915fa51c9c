/*
 * Writes one payload to one characteristic, both supplied by a subclass, and reports the outcome
 * through the action's completion callback. forwardApplied resolves the characteristic, stores it
 * on the queued action and writes while holding the manager's monitor. If the write cannot be
 * started, it removes the action and reports false at once. Success is reported only later, when
 * execute sees a type 2 event for that same characteristic.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import app.flow.GattEvent;
import app.log.DeviceLog;

import veldenia.ambi.util.UiUtils;

public abstract class PacketWriteOperation extends DeviceAction {
    public abstract BluetoothGattCharacteristic getCharacteristic();

    public abstract byte[] getPayload();

    public PacketWriteOperation(BtDeviceConnection peer) {
        super(peer);
    }

    @Override // app.bluetooth.gatt.GattOperation
    public final boolean execute(DeviceAction operation, GattEvent event) {
        // The characteristic stored by forwardApplied is matched by identity; any other event is
        // left unconsumed.
        if (event.characteristic != operation.characteristic || event.type != 2) {
            return false;
        }
        DoneCallback doneCallback = operation.completion;
        if (doneCallback != null) {
            doneCallback.onDone(true);
        }
        return true;
    }

    @Override // app.bluetooth.gatt.GattOperation
    public final void forwardApplied(DeviceAction callback) {
        callback.characteristic = getCharacteristic();
        boolean written = false;
        synchronized (callback.manager) {
            if (callback.manager.gatt != null && callback.characteristic != null) {
                DeviceLog.info("writePacket characteristic=" + callback.characteristic.getUuid());
                byte[] payload = getPayload();
                if (callback.characteristic.setValue(payload)) {
                    DeviceLog.info("writePacket setValue ok, data=" + UiUtils.hexString(payload));
                    // Write type 2, the acknowledged default, is set only after setValue accepts
                    // the payload.
                    callback.characteristic.setWriteType(2);
                    try {
                        written = callback.manager.gatt.writeCharacteristic(characteristic);
                    } catch (SecurityException e) {
                        DeviceLog.error(this + " BT permission missing", e);
                        written = false;
                    }
                }
            }
        }
        // A missing gatt or characteristic, a rejected value and a SecurityException all end here.
        if (!written) {
            callback.manager.removeOperation(callback, true);
            DoneCallback doneCallback = callback.completion;
            if (doneCallback != null) {
                doneCallback.onDone(false);
            }
        }
    }
}
