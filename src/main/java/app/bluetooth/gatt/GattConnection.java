/*
 * Runs a fixed list of DeviceActions one after another over a single GATT link. connectWith loads
 * the queue, stops scanning and connects. Once connected, service discovery runs, and when the
 * device service and its setup characteristic are found, runNext applies the head action. Each
 * successful characteristic read or write passes an event to the head action through
 * completeOperation and then starts the next one, and an empty queue disconnects. A non-zero
 * status disconnects. A disconnect or a failed state change closes the GATT and calls
 * forwardCompleted on each unfinished action.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import app.dispatch2.ActionTask;
import app.flow.GattEvent;
import app.log.DeviceLog;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import java.util.Arrays;
import java.util.LinkedList;

public final class GattConnection extends BtDeviceConnection {

    /**
     * The head is the running action. completeOperation removes it under this list's lock.
     */
    public final LinkedList queue;
    public String name;

    public GattConnection(BluetoothConnector connector) {
        super(null, connector);
        this.queue = new LinkedList();
    }

    @Override
    public final boolean hasGateway() {
        return true;
    }

    @Override
    public final synchronized void onPrepare() {
        // If discovery cannot start, disconnect leads on to onConnectionStateChange, which closes
        // the link and resets the connection.
        if (!this.gatt.discoverServices()) {
            disconnect();
        }
    }

    @Override
    public final void resetConnection() {
        // Actions not yet completed are marked completed and get forwardCompleted once; completed
        // ones are skipped. gatt is then nulled, so disconnect does nothing afterwards.
        for (DeviceAction action : (LinkedList<DeviceAction>) this.queue) {
            if (!action.completed) {
                action.completed = true;
                action.forwardCompleted(action);
            }
        }
        this.queue.clear();
        this.gatt = null;
    }

    @Override
    public final void onConnectionOpened(BluetoothGatt gatt) {
        runNext();
    }

    public final void connectWith(DeviceAction... operations) {
        // Any actions still queued from an earlier call are dropped without forwardCompleted.
        this.queue.clear();
        this.queue.addAll(Arrays.asList(operations));
        BluetoothConnector connector = this.connector;
        BluetoothDevice device = this.device;
        synchronized (connector.lock) {
            try {
                // Scanning stops under connector.lock before connectGatt, and autoConnect false
                // asks for a direct connection. A missing permission is only logged, and the queue
                // stays filled.
                connector.setScanning(false, connector);
                device.connectGatt(connector.activity, false, this);
            } catch (SecurityException e) {
                DeviceLog.error(connector + " BT permission missing", e);
            }
        }
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        DeviceLog.info("onCharacteristicRead: " + gatt.getDevice().getAddress() + " status=" + status);
        if (status != 0) {
            disconnect();
            return;
        }
        GattEvent event = new GattEvent(1);
        event.characteristic = characteristic;
        event.status = status;
        completeOperation(event);
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status != 0) {
            disconnect();
            return;
        }
        GattEvent event = new GattEvent(2);
        event.characteristic = characteristic;
        event.status = status;
        completeOperation(event);
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        DeviceLog.info("onConnectionStateChange status=" + status + " newState=" + newState + " address=" + gatt.getDevice().getAddress() + " gatt=" + gatt);
        // A non-zero status closes the link whatever newState is. Otherwise newState 2
        // (STATE_CONNECTED) starts discovery and 0 (STATE_DISCONNECTED) closes the link.
        if (status != 0) {
            gatt.close();
            resetConnection();
        } else if (newState == 2) {
            this.gatt = gatt;
            onPrepare();
        } else if (newState == 0) {
            gatt.close();
            resetConnection();
        }
    }

    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        DeviceLog.info("onMtuChanged: " + gatt.getDevice().getAddress() + " status=" + status + " mtu=" + mtu);
        if (status != 0) {
            disconnect();
            return;
        }
        // The MTU is stored in closeReason, and service discovery is started again.
        this.closeReason = mtu;
        this.gatt.discoverServices();
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status != 0) {
            disconnect();
            return;
        }
        // Without the service and its setup characteristic no action runs, and the connection is
        // closed.
        BluetoothGattService service = gatt.getService(BluetoothConnector.deviceUuid);
        boolean ok = false;
        if (service != null) {
            this.service = service;
            ok = findCharacteristic(BluetoothConnector.SETUP_CHAR_UUID) != null;
        }
        if (ok) {
            runNext();
        } else {
            disconnect();
        }
    }

    public final void completeOperation(GattEvent event) {
        synchronized (this.queue) {
            // The head is removed and marked completed before execute sees the event. The next
            // action then starts under the same lock, so two completions cannot interleave.
            DeviceAction action = (DeviceAction) this.queue.poll();
            if (action != null) {
                action.completed = true;
                action.execute(action, event);
            }
            runNext();
        }
    }

    @Override
    public final void disconnect() {
        BluetoothGatt gatt = this.gatt;
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public final void runNext() {
        DeviceAction action = (DeviceAction) this.queue.peek();
        if (action != null) {
            // Before the action is applied, a task with code 12 for it is posted to run after
            // 15000 ms. Nothing in this class removes that task.
            this.connector.backgroundHandler.postDelayed(new ActionTask(this, 12, action), 15000L);
            action.applied = true;
            action.forwardApplied(action);
            return;
        }
        // An empty queue ends the connection.
        disconnect();
    }
}
