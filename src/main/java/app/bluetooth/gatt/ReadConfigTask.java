/*
 * Reads a configuration blob from the device. forwardApplied uses Ca53 on legacy connections and
 * Ca54 otherwise. Legacy connections write a one-byte request 9 and start the read when that
 * write's event arrives, while newer connections read at once. execute takes the read result,
 * marks the task completed and hands it to handleNotification with ResultCallback kind 0, which
 * then checks and trims pendingBytes. Failing to start, or a forwarded completion, reports
 * onDone(false).
 */
package app.bluetooth.gatt;

import app.ble.SecureConnection;
import app.flow.GattEvent;
import app.log.DeviceLog;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

public final class ReadConfigTask extends DeviceAction {

    @Override
    public final boolean execute(DeviceAction self, GattEvent event)
    {
        // Events on any other characteristic are left for other actions.
        if ((event.characteristic != self.characteristic))
            return false;
        BtDeviceConnection manager = self.manager;
        int eventType = event.type;
        // The legacy write event starts the read. The negated result keeps the task alive while
        // the read is pending and ends it if the read could not start.
        if (manager.legacyUuids && eventType == 2) {
            try {
                return !manager.gatt.readCharacteristic(self.characteristic);
            } catch (SecurityException se) {
                DeviceLog.error(this + " no BT permission", se);
                return false;
            }
        }

        // The read result is final; any other event type is ignored.
        if (eventType == 1) {
            self.completed = true;
            self.handleNotification(event, new ResultCallback(0, self));
            return true;
        }
        return false;
    }

    @Override
    public final void forwardApplied(DeviceAction self) {
        boolean byCharacteristic;
        BtDeviceConnection connection = self.manager;
        self.characteristic = self.manager.findCharacteristic(connection.legacyUuids ?
                BluetoothConnector.uuidCa53 : BluetoothConnector.uuidCa54);
        // The write or read is started under the manager lock. A missing characteristic or gatt
        // counts as a failed start.
        synchronized (self.manager) {
            if (self.characteristic != null &&
                    self.manager.gatt != null) {
                if (self.manager.legacyUuids) {
                    DataWriter writer = new DataWriter(self.manager, 2,
                            2, true, 6);
                    try {
                        // Request byte 9 matches ResultCallback's check that a legacy reply begins
                        // with 9.
                        writer.writeByte(9);
                    } catch (Exception e) {
                    }
                    byCharacteristic = writer.writePacketData(self.characteristic, 2,
                            self.manager instanceof SecureConnection ? self.manager.nextId() : 0);
                } else try {
                    byCharacteristic = self.manager.gatt.readCharacteristic(self.characteristic);
                } catch (SecurityException se) {
                    DeviceLog.error(this + " BT permission missing", se);
                    byCharacteristic = false;
                }
            } else byCharacteristic = false;
        }
        // A failed start removes this task and reports failure. Unlike the other tasks here, it
        // does not request a disconnect.
        if (!byCharacteristic) {
            self.manager.removeOperation(self, true);
            if (self.completion != null) {
                self.completion.onDone(false);
            }
        }
    }

    @Override
    public final void forwardCompleted(DeviceAction deviceAction) {
        if (deviceAction.completion != null) {
            deviceAction.completion.onDone(false);
        }
    }

    public ReadConfigTask(BtDeviceConnection parent)
    {
        super(parent);
    }
}
