/*
 * Runs one query command as a queued GATT action and reports progress to a UI listener with codes
 * 2, 3 and 4, using code 4 on its failure paths. forwardApplied runs when the action reaches the
 * head of the queue. It looks up the characteristic, then either writes the query at once when the
 * peer is a SecureConnection or enables notifications first, and then starts polling. execute
 * reacts to later GATT events: a descriptor write (type 3) sends the query, a type 4 value from a
 * non-secure peer is decoded to choose the outcome, and a type 5 event with no characteristic ends
 * a secure peer's run. onReady is the polling check, and forwardCompleted reports code 4.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import app.ble.SecureConnection;
import app.flow.GattEvent;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.pages.CallbackAdapter2;

public final class CommandOperation extends DeviceAction {
    public final BtDeviceConnection peer;
    public final CallbackAdapter2 listener;

    public CommandOperation(BtDeviceConnection peer, BtDeviceConnection manager, CallbackAdapter2 listener) {
        super(manager);
        this.peer = peer;
        this.listener = listener;
    }

    /**
     * Builds a one-byte packet holding 3 and writes it to the action's characteristic, returning
     * false if building or writing fails. Only a SecureConnection manager supplies a message id
     * from nextId(); other managers use 0. Taking the id and writing happen under the manager's
     * lock, so they stay paired against other writers on the same connection.
     */
    public static boolean sendQuery(DeviceAction action) {
        DataWriter packet = new DataWriter(action.manager, 2, 2, true, 6);
        try {
            packet.writeByte(3);
        } catch (Exception e) {
            return false;
        }
        boolean sent;
        synchronized (action.manager) {
            BluetoothGattCharacteristic writeNotifyChar = action.characteristic;
            sent = packet.writePacketData(writeNotifyChar, 2, action.manager instanceof SecureConnection ? action.manager.nextId() : 0);
        }
        return sent;
    }

    @Override
    public final synchronized boolean execute(DeviceAction action, GattEvent event) {
        boolean ok = false;
        if (this.completed || action.characteristic == null) {
            return false;
        }
        if (action.descriptor != null && action.descriptor == event.descriptor && event.type == 3) {
            // A successful send returns false here and leaves the action open. Only a failed send
            // marks it completed, disconnects unless there is a gateway, and reports code 4.
            ok = !sendQuery(action);
            if (!ok) {
                return ok;
            }
            action.completed = true;
            action.manager.disconnectIfNoGateway();
            if (this.listener != null) {
                this.listener.onRunOnUi(4);
            }
            return ok;
        } else if (event.type == 5 && event.characteristic == null && (this.peer instanceof SecureConnection)) {
            action.completed = true;
            if (action.poller != null) {
                action.poller.cancel();
                action.poller = null;
            }
            if (this.listener != null) {
                action.manager.setUnit(null);
                this.listener.onRunOnUi(3);
            }
            return true;
        } else if (event.characteristic != action.characteristic) {
            return false;
        } else {
            // A completed write (type 2) reports code 2 only for non-secure peers and keeps the
            // action open.
            if (event.type == 2) {
                if (this.listener != null && !(this.peer instanceof SecureConnection)) {
                    this.listener.onRunOnUi(2);
                }
                return false;
            } else if (event.type != 4 || (this.peer instanceof SecureConnection)) {
                return false;
            } else {
                action.completed = true;
                if (action.poller != null) {
                    action.poller.cancel();
                    action.poller = null;
                }
                // The decoded value's first byte picks the outcome. A null or empty result, or a
                // leading 0, reports code 4. Anything else, for example {1, ...}, clears the unit
                // and reports code 3.
                byte[] packet = action.manager.encodePayload(action.characteristic.getValue());
                if (packet == null || packet.length <= 0 || packet[0] == (byte) 0) {
                    if (this.listener != null) {
                        this.listener.onRunOnUi(4);
                    }
                } else if (this.listener != null) {
                    action.manager.setUnit(null);
                    this.listener.onRunOnUi(3);
                }
                action.manager.disconnectIfNoGateway();
                return true;
            }
        }
    }

    @Override
    public final void forwardApplied(DeviceAction action) {
        boolean ok;
        // The characteristic must be set before sendQuery runs, because sendQuery writes to
        // action.characteristic.
        action.characteristic = action.manager.findCharacteristic(BluetoothConnector.uuidCa53);
        if (this.peer instanceof SecureConnection) {
            if (this.listener != null) {
                this.listener.onRunOnUi(2);
            }
            ok = sendQuery(action);
        } else {
            ok = enableNotifications();
        }
        // On success the poller drives onReady. On failure the action is removed from the
        // manager's queue, the listener gets code 4 and the link is dropped unless there is a
        // gateway.
        if (ok) {
            startPolling();
            return;
        }
        action.manager.removeOperation(action, true);
        if (this.listener != null) {
            this.listener.onRunOnUi(4);
        }
        action.manager.disconnectIfNoGateway();
    }

    @Override
    public final synchronized void onReady() {
        if (this.manager.gatt == null) {
            this.completed = true;
            this.manager.removeOperation(this, true);
            if (this.listener != null) {
                this.listener.onRunOnUi(4);
            }
        } else if (this.poller != null && !this.completed && this.peer.networkUUID == 0 && this.peer.unitID == 0) {
            this.completed = true;
            if (this.listener != null) {
                this.manager.setUnit(null);
                this.listener.onRunOnUi(3);
            }
            this.manager.disconnectIfNoGateway();
            this.manager.removeOperation(this, true);
        }
    }

    @Override
    public final void forwardCompleted(DeviceAction action) {
        if (this.listener != null) {
            this.listener.onRunOnUi(4);
        }
        action.manager.disconnectIfNoGateway();
    }
}
