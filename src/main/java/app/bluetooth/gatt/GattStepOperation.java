/*
 * Runs one stage of a firmware update over a GATT characteristic, chosen by mode: 0 enables
 * notifications, 1 sends a prepare record, 2 sends the current block, and any other value sends a
 * commit. forwardApplied performs the stage's outgoing write, and execute inspects incoming events
 * and returns true only when it consumed one. Stages share their progress through the
 * FirmwareUpdater: blockIndex, currentBlock, forced, committed and status posts. GATT writes
 * happen while holding the manager's monitor. Mode 0 queues the mode 1 step itself once its
 * descriptor write is confirmed.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import app.ble.SecureConnection;
import app.flow.GattEvent;
import app.log.BigEndianDataOutputStream;
import app.log.DeviceLog;
import app.tasks.DispatchTask;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.util.UiUtils;

import java.io.IOException;
import java.util.Timer;

public final class GattStepOperation extends DeviceAction {
    public final FirmwareUpdater device;
    /**
     * 0 to 2 select a stage; any other value runs the commit stage.
     */
    public final int mode;

    public GattStepOperation(FirmwareUpdater firmwareUpdater, BtDeviceConnection peer, int mode) {
        super(peer);
        this.mode = mode;
        this.device = firmwareUpdater;
    }

    /**
     * Handles one incoming GATT event for this stage. operation is the queued action that holds
     * the characteristic, the descriptor and the manager.
     */
    @Override // app.bluetooth.gatt.GattOperation
    public final boolean execute(DeviceAction operation, GattEvent event) {
        switch (mode) {
            case 0: {
                BluetoothGattDescriptor descriptor = operation.descriptor;
                // Only a type 3 event carrying the very descriptor stored by forwardApplied
                // counts, compared by object identity.
                if (descriptor == null || descriptor != event.descriptor || event.type != 3) {
                    return false;
                }
                FirmwareUpdater device = this.device;
                DeviceLog.info(device + "written descriptor");
                // When the updater is no longer running, the event is still consumed, but no next
                // step is queued and the flow stops here.
                if (device.running) {
                    device.postStatus(3, 0.0f);
                    // The follow-up step reuses this step's characteristic and noRedirect, and
                    // gets timestamp 20000.
                    GattStepOperation prepareStep = new GattStepOperation(device, operation.manager, 1);
                    prepareStep.characteristic = operation.characteristic;
                    prepareStep.noRedirect = operation.noRedirect;
                    prepareStep.timestamp = 20000L;
                    prepareStep.manager.enqueueOperation(prepareStep);
                    return true;
                }
                return true;
            }
            case 1: {
                DeviceLog.info(this + "prepare accept " + event);
                int[] notifyValue = new int[1];
                FirmwareUpdater device = this.device;
                // When consumeNotifyValue returns false, the event is left unconsumed; otherwise
                // notifyValue[0] holds the value checked below.
                if (!device.consumeNotifyValue(operation, event, notifyValue)) {
                    return false;
                }
                int response = notifyValue[0];
                // The two accepted replies, 65535 and 65530, continue the same way and differ only
                // in the forced flag; any other reply fails the update.
                if (response == 65535) {
                    device.forced = true;
                    device.consumeNextBlock();
                    device.rollbackLater(operation);
                    return true;
                } else if (response == 65530) {
                    device.forced = false;
                    device.consumeNextBlock();
                    device.rollbackLater(operation);
                    return true;
                } else {
                    device.fail(operation);
                    return true;
                }
            }
            case 2: {
                BluetoothGattCharacteristic characteristic = operation.characteristic;
                // A type 2 event for this characteristic only wakes threads waiting on the
                // manager's monitor, and the event is not consumed.
                if (characteristic == event.characteristic && event.type == 2) {
                    synchronized (operation.manager) {
                        operation.manager.notify();
                    }
                    return false;
                }
                int[] notifyValue = new int[1];
                if (!this.device.consumeNotifyValue(operation, event, notifyValue)) {
                    return false;
                }
                int response = notifyValue[0];
                FirmwareUpdater device = this.device;
                int current = device.blockIndex;
                // A reply of blockIndex + 1 advances: with blockIndex 4 and reply 5 it becomes 5
                // and the next block is loaded. A reply equal to blockIndex keeps the index and
                // only calls rollbackLater.
                if (response == current + 1) {
                    device.blockIndex = current + 1;
                    device.consumeNextBlock();
                    this.device.rollbackLater(operation);
                } else if (response == current) {
                    device.rollbackLater(operation);
                } else if (response == 65533) {
                    DeviceLog.info(this.device + "sendBlock accept failure");
                    this.device.fail(operation);
                } else {
                    DeviceLog.info(this.device + "sendBlock accept unknown " + response);
                    this.device.fail(operation);
                }
                return true;
            }
            default: {
                int[] notifyValue = new int[1];
                FirmwareUpdater device = this.device;
                if (!device.consumeNotifyValue(operation, event, notifyValue)) {
                    return false;
                }
                // Reply 65534 marks the update committed, but only while the updater is running;
                // any other reply fails it.
                if (notifyValue[0] == 65534) {
                    if (device.running) {
                        device.committed = true;
                        // Battery sensors post state 8 and stop there. Other devices post 5 if
                        // isVendor, else 6, and then start the periodic timer.
                        if (device.isBatterySensor) {
                            device.postStatus(8, 1.0f);
                        } else {
                            if (device.isVendor) {
                                device.postStatus(5, 0.0f);
                            } else {
                                device.postStatus(6, 1.0f);
                            }
                            // The timer is created only once: a DispatchTask with code 3, also
                            // kept as listener, runs at once and then every 1000 ms.
                            if (device.timeoutTimer == null) {
                                device.timeoutTimer = new Timer();
                                DispatchTask task = new DispatchTask(3, device);
                                device.listener = task;
                                device.timeoutTimer.schedule(task, 0L, 1000L);
                            }
                        }
                    }
                } else {
                    device.fail(operation);
                }
                return true;
            }
        }
    }

    /**
     * Issues this stage's outgoing write for the queued action callback. Every failure path both
     * removes the action and fails the update.
     */
    @Override // app.bluetooth.gatt.GattOperation
    public final void forwardApplied(DeviceAction callback) {
        switch (mode) {
            case 0: {
                DeviceLog.info(this + " connect apply");
                // Looks up the uuidCa53 characteristic, turns on local notifications and writes
                // the enable value to its descriptor. The descriptor is kept on callback so that
                // execute can match the write event.
                callback.characteristic = callback.manager.findCharacteristic(BluetoothConnector.uuidCa53);
                boolean written = false;
                synchronized (callback.manager) {
                    BluetoothGattCharacteristic characteristic = callback.characteristic;
                    if (characteristic != null) {
                        BluetoothGatt bluetoothGatt = callback.manager.gatt;
                        if (bluetoothGatt != null) {
                            try {
                                if (bluetoothGatt.setCharacteristicNotification(characteristic, true)) {
                                    // Enable notifications through the client characteristic configuration descriptor.
                                    for (BluetoothGattDescriptor descriptor : callback.characteristic.getDescriptors()) {
                                        if (descriptor.getUuid().toString().equals("00002902-0000-1000-8000-00805f9b34fb")) {
                                            callback.descriptor = descriptor;
                                            written = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                                                    && callback.manager.gatt.writeDescriptor(descriptor);
                                            break;
                                        }
                                    }
                                }
                            } catch (SecurityException e) {
                                DeviceLog.error(this + " BT permission missing", e);
                            }
                        }
                    }
                }
                // Reached when any step fails: a missing characteristic or gatt, a rejected
                // notification request, no matching descriptor, a failed write or a
                // SecurityException.
                if (!written) {
                    callback.manager.removeOperation(callback, true);
                    this.device.fail(callback);
                }
                return;
            }
            case 1: {
                BigEndianDataOutputStream bigEndianDataOutputStream = new BigEndianDataOutputStream(20);
                // blockIndex restarts at 0 before the prepare record is built, and the record
                // starts with command byte 1.
                this.device.blockIndex = 0;
                try {
                    bigEndianDataOutputStream.writeByte(1);
                    // For this one format value, the record holds version and blockCount as 4-byte
                    // ints masked to 16 bits, 1 + 4 + 4 = 9 bytes. Otherwise it holds five shorts
                    // plus the signature, or UiUtils.EMPTY when the signature is null.
                    if (this.device.firmware.format == -900071423) {
                        bigEndianDataOutputStream.writeInt(this.device.firmware.version & 65535);
                        bigEndianDataOutputStream.writeInt(this.device.firmware.blockCount & 65535);
                    } else {
                        bigEndianDataOutputStream.writeShort(this.device.firmware.version);
                        bigEndianDataOutputStream.writeShort(this.device.firmware.device);
                        bigEndianDataOutputStream.writeShort(this.device.firmware.board);
                        bigEndianDataOutputStream.writeShort(this.device.firmware.flags);
                        bigEndianDataOutputStream.writeShort(this.device.firmware.blockCount);
                        byte[] signature = this.device.firmware.signature;
                        bigEndianDataOutputStream.write(signature != null ? signature : UiUtils.EMPTY);
                    }
                } catch (IOException e) {
                    DeviceLog.error(this.device + "prepare " + e, e);
                    this.device.fail(callback);
                    callback.manager.removeOperation(callback, true);
                    return;
                }
                byte[] prepareData = bigEndianDataOutputStream.toByteArray2();
                DeviceLog.info(this.device + "prepare " + UiUtils.hexString(prepareData));
                boolean written = false;
                synchronized (callback.manager) {
                    if (callback.characteristic != null && callback.manager.gatt != null && callback.characteristic.setValue(prepareData)) {
                        // The prepare record uses write type 1, Android's write without response.
                        callback.characteristic.setWriteType(1);
                        try {
                            written = callback.manager.gatt.writeCharacteristic(callback.characteristic);
                        } catch (SecurityException e) {
                            DeviceLog.error(this + " BT permission missing", e);
                        }
                    }
                }
                if (!written) {
                    callback.manager.removeOperation(callback, true);
                    this.device.fail(callback);
                }
                return;
            }
            case 2: {
                FirmwareUpdater device = this.device;
                BtDeviceConnection peer = callback.manager;
                // Packet capacity and fragment size come from the negotiated MTU kept in
                // closeReason. Without one they fall back to 158 for a SecureConnection and 23
                // otherwise.
                int bufferSize = 23;
                if (peer.closeReason > 0) {
                    bufferSize = peer.closeReason;
                } else if (peer instanceof SecureConnection) {
                    bufferSize = 158;
                }
                BigEndianDataOutputStream packet = new BigEndianDataOutputStream(bufferSize);
                try {
                    // The BEGIN packet is command 2 followed by 16 bytes written from
                    // currentBlock.
                    packet.writeByte(2);
                    device.currentBlock.writeTo(packet, 16);
                } catch (IOException e) {
                    DeviceLog.error(device + " sendBlock BEGIN " + e, e);
                    device.fail(callback);
                    callback.manager.removeOperation(callback, true);
                    return;
                }
                if (callback.writePacket(packet, 1, true)) {
                    int fragment = 0;
                    int mtu = callback.manager.closeReason;
                    if (mtu <= 0) {
                        mtu = callback.manager instanceof SecureConnection ? 158 : 23;
                    }
                    // Each FRAGMENT is command 3 plus at most mtu - 4 block bytes. With MTU 23
                    // that is 19 bytes, so 45 remaining bytes go out as 19, 19 and 7.
                    int maxFragmentSize = mtu - 4;
                    while (true) {
                        try {
                            int available = device.currentBlock.available();
                            if (available == 0) {
                                break;
                            }
                            if (available > maxFragmentSize) {
                                available = maxFragmentSize;
                            }
                            packet.reset2();
                            packet.writeByte(3);
                            device.currentBlock.writeTo(packet, available);
                        } catch (IOException e) {
                            DeviceLog.error(device + " sendBlock FRAGMENT creation " + e, e);
                            device.fail(callback);
                            callback.manager.removeOperation(callback, true);
                            return;
                        }
                        if (!callback.writePacket(packet, 1, true)) {
                            device.fail(callback);
                            callback.manager.removeOperation(callback, true);
                            DeviceLog.info(device + " sendBlock FRAGMENT " + fragment + " failed");
                            return;
                        }
                        // fragment counts only successful sends and is used only in the failure
                        // log.
                        fragment++;
                    }
                    // After the last fragment, COMMIT is the single command byte 4. Like BEGIN and
                    // every FRAGMENT, it goes through writePacket with type 1, and a failed send
                    // removes the action and fails the update.
                    packet.reset2();
                    try {
                        packet.writeByte(4);
                    } catch (IOException e) {
                        DeviceLog.error(device + " sendBlock COMMIT " + e, e);
                        device.fail(callback);
                        callback.manager.removeOperation(callback, true);
                        return;
                    }
                    if (!callback.writePacket(packet, 1, true)) {
                        device.fail(callback);
                        callback.manager.removeOperation(callback, true);
                        DeviceLog.info(device + " sendBlock COMMIT failed");
                    }
                    return;
                }
                device.fail(callback);
                callback.manager.removeOperation(callback, true);
                DeviceLog.info(device + " sendBlock BEGIN failed");
                return;
            }
            default: {
                // The commit stage writes the single byte 5 with write type 2, the acknowledged
                // default, under the manager's monitor.
                boolean written = false;
                byte[] commitCommand = {5};
                synchronized (callback.manager) {
                    if (callback.manager.gatt != null) {
                        callback.characteristic.setWriteType(2);
                        if (callback.characteristic.setValue(commitCommand)) {
                            try {
                                written = callback.manager.gatt.writeCharacteristic(callback.characteristic);
                            } catch (SecurityException e) {
                                DeviceLog.error(this + " BT permission missing", e);
                            }
                        }
                    }
                }
                if (!written) {
                    this.device.fail(callback);
                    callback.manager.removeOperation(callback, true);
                    DeviceLog.info(this.device + "commit failed");
                }
                return;
            }
        }
    }

    /**
     * Every mode handles completion the same way, by passing the action to device.onTimeout.
     */
    @Override // app.bluetooth.gatt.GattOperation
    public final void forwardCompleted(DeviceAction callback) {
        switch (mode) {
            case 0:
                device.onTimeout(callback);
                return;
            case 1:
                device.onTimeout(callback);
                return;
            case 2:
                device.onTimeout(callback);
                return;
            default:
                device.onTimeout(callback);
                return;
        }
    }
}
