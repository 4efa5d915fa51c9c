/*
 * Base for one GATT operation on a BtDeviceConnection. Subclasses decide in execute what to do for
 * a GATT event, while the shared helpers enable notifications, write a characteristic value and
 * poll on a timer. The helpers that touch the GATT handle synchronize on the connection object,
 * and writePacket can wait on that same monitor. finish removes the operation from its connection
 * and reports failure to completion, while handleNotification reports the outcome of an event.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import app.flow.GattEvent;
import app.log.BigEndianDataOutputStream;
import app.log.DeviceLog;
import app.tasks.DispatchTask;

import java.util.Iterator;
import java.util.Timer;

public abstract class DeviceAction {
    public BtDeviceConnection manager;
    public BluetoothGattCharacteristic characteristic;
    public BluetoothGattDescriptor descriptor;
    public DoneCallback completion;
    public byte[] pendingBytes;
    public Timer poller;
    public long timestamp;
    public boolean cancelled;
    public boolean applied;
    public boolean completed;
    public boolean authRequired;
    public boolean noRedirect;
    public final DeviceAction chainHead;
    public final DeviceAction chainTail;

    public abstract boolean execute(DeviceAction other, GattEvent event);

    public void onReady() {
    }

    /**
     * chainHead and chainTail are final and set to this in the constructor, so both forwarding
     * calls return at once for every instance.
     */
    public void forwardApplied(DeviceAction applied) {
        DeviceAction head = this.chainHead;
        if (head == null || head == this) return;
        head.forwardApplied(applied);
    }

    public void forwardCompleted(DeviceAction completed) {
        DeviceAction tail = this.chainTail;
        if (tail == null || tail == this) return;
        tail.forwardCompleted(completed);
    }

    public DeviceAction(BtDeviceConnection manager) {
        this.chainHead = this;
        this.chainTail = this;
        this.manager = manager;
    }

    /**
     * Removal happens before completion is told, and completion always receives false here.
     */
    public final void finish() {
        this.manager.removeOperation(this, true);
        this.manager.disconnectIfNoGateway();
        DoneCallback completion = this.completion;
        if (completion != null) {
            completion.onDone(false);
        }
    }

    /**
     * pendingBytes is cleared first, so on failure it stays null. event.status of 0 means success.
     * success is notified before completion.
     */
    public final void handleNotification(GattEvent event, DoneCallback success) {
        this.pendingBytes = null;
        if (event.status == 0) {
            this.pendingBytes = manager.encodePayload(event.characteristic.getValue());
            success.onDone(true);
            DoneCallback complete = this.completion;
            if (complete != null) {
                complete.onDone(true);
            }
        } else {
            DoneCallback complete = this.completion;
            if (complete != null) {
                complete.onDone(false);
            }
        }
    }

    /**
     * Returns true only if notifications were enabled locally and the matching descriptor was
     * found, set and written. A missing characteristic, gatt or descriptor, or a
     * SecurityException, gives false.
     */
    public final boolean enableNotifications() {
        boolean ok = false;
        synchronized (this.manager) {
            if (this.characteristic == null) return false;
            BluetoothGatt gatt = this.manager.gatt;
            if (gatt == null) return false;
            try {
                if (gatt.setCharacteristicNotification(this.characteristic, true)) {
                    Iterator iterator = this.characteristic.getDescriptors().iterator();
                    while (iterator.hasNext()) {
                        BluetoothGattDescriptor desc = (BluetoothGattDescriptor) iterator.next();
                        // Client Characteristic Configuration descriptor
                        if (!(desc.getUuid().toString().equals("00002902-0000-1000-8000-00805f9b34fb"))) continue;
                        this.descriptor = desc;
                        // setValue must succeed before writeDescriptor is tried, and the loop
                        // stops at the first matching descriptor.
                        ok = desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                                && this.manager.gatt.writeDescriptor(desc);
                        break;
                    }
                }
            } catch (SecurityException e) {
                DeviceLog.error(this + " missing BT permission", e);
            }
        }
        return ok;
    }

    /**
     * Sets the write type and the stream's bytes on the characteristic before writing; a refusal
     * at any of these steps returns false.
     */
    public final boolean writePacket(BigEndianDataOutputStream result, int writeType, boolean waitForResult) {
        synchronized (this.manager) {
            if (this.characteristic == null || this.manager.gatt == null) {
                return false;
            }
            this.characteristic.setWriteType(writeType);
            if (!this.characteristic.setValue(result.toByteArray2())) {
                return false;
            }
            try {
                if (!this.manager.gatt.writeCharacteristic(this.characteristic)) {
                    return false;
                }
                if (waitForResult) {
                    // Waits up to one second on the connection monitor, which releases the lock in
                    // the meantime. It returns true whether the wait ends by notify or by timeout,
                    // while an interrupt returns false.
                    this.manager.wait(1000L);
                }
                return true;
            } catch (SecurityException e) {
                DeviceLog.error(this + " BT permission missing", e);
                return false;
            } catch (InterruptedException e) {
                DeviceLog.error(this + " writePacket wait:" + e, e);
                return false;
            }
        }
    }

    /**
     * Runs a DispatchTask for this action at once and then every 500 ms on a new Timer kept in
     * poller; a second call replaces the reference to the first timer.
     */
    public final void startPolling() {
        (this.poller = new Timer()).schedule(new DispatchTask(2, this), 0L, 500L);
    }

    @Override
    public final String toString() {
        return "DeviceAction ch=" + (this.characteristic != null ? this.characteristic.getUuid().toString() : "") + " target=" + this.manager + " applied=" + this.applied + " completed=" + this.completed + " noredirect=" + this.noRedirect + " authRequired=" + this.authRequired;
    }

}
