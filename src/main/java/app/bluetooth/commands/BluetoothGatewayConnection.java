/*
 * Adapts a Bluetooth device connection to a gateway. onPrepare resets the value that is later
 * logged as the mtu to 23 and starts GATT service discovery. Pairing reaches the base class only
 * when the network has a gateway token. The first read of the connection-info characteristic fills
 * pendingData with an 8-byte connection hash. For a gateway it also reads an optional unit id,
 * flags, mtu and protocol version, then opens the connection. Every other read goes to the base
 * class.
 */
package app.bluetooth.commands;


import model.Network2;
import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.DoneCallback;
import app.log.DeviceLog;
import app.model.MacAddress;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.util.UiUtils;

import java.util.UUID;

public final class BluetoothGatewayConnection extends BtDeviceConnection {
    @Override
    public final synchronized void onPrepare() {
        // closeReason holds the mtu in this class: the characteristic parser logs it as the mtu
        // and also falls back to 23.
        closeReason = 23;
        BluetoothGatt bluetoothGatt = this.gatt;
        if (bluetoothGatt != null) {
            this.connectTime = System.currentTimeMillis();
            try {
                BluetoothGatt bluetoothGatt2 = this.gatt;
                if (bluetoothGatt2 != null) {
                    bluetoothGatt2.discoverServices();
                }
            } catch (SecurityException e) {
                DeviceLog.error("Missing BT connect permission. ", e);
            }
        }
    }

    @Override
    public final void pairUnit(DoneCallback doneCallback) {
        Network2 network2 = this.network;
        // A null network, or one without a gatewayToken, ends with onDone(false) and never reaches
        // the base pairing.
        if (network2 == null || network2.gatewayToken == null) {
            DeviceLog.info("unpairWithCallback called with null or unpaired network");
            doneCallback.onDone(false);
        } else {
            super.pairUnit(doneCallback);
        }
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int i) {
        DeviceLog.debug("onCharacteristicRead " + bluetoothGatt + " characteristic=" + bluetoothGattCharacteristic + " status=" + i);
        // Once pendingData is set, later reads skip this parsing and go straight to the base
        // class.
        if (this.pendingData == null) {
            UUID uuid = bluetoothGattCharacteristic.getUuid();
            // In legacy mode the expected UUID is uuidCa52 after translateUuid; otherwise it is
            // uuidCa51 as it stands.
            UUID uuid2 = this.legacyUuids ? BluetoothConnector.uuidCa52 : BluetoothConnector.uuidCa51;
            if (uuid.equals(this.legacyUuids ? BluetoothConnector.translateUuid(uuid2) : uuid2)) {
                // Status 0 is GATT success; any other status requests a disconnect instead of
                // opening the connection.
                if (i == 0) {
                    byte[] value = bluetoothGattCharacteristic.getValue();
                    // pendingData is set before the length check, so a null or short value still
                    // marks the read as handled and still opens the connection, only without a
                    // copied hash.
                    this.pendingData = new byte[8];
                    // Layout: 8-byte connection hash, then optional unit id, flags, mtu,
                    // protocol version and the high byte of the flags.
                    if (value != null && value.length >= 8) {
                        System.arraycopy(value, 0, this.pendingData, 0, 8);
                        DeviceLog.info("set connection hash: " + UiUtils.toHex(this.pendingData));
                        // length starts at 8, the offset of the first optional byte, and grows by
                        // one for each field read. With 12 bytes the unit id is value[8], the
                        // flags value[9], the mtu value[10] and the protocolVersion value[11].
                        int length = this.pendingData.length;
                        // Without a gateway only the hash is taken; the unit id, flags, mtu and
                        // version keep their earlier values.
                        if (hasGateway()) {
                            if (value.length > length) {
                                setUnitId(value[length] & 255);
                                DeviceLog.info("set bluetoothGateway unit id " + this.unitID);
                                length++;
                                if (value.length > length) {
                                    this.flags = value[length] & 255;
                                    DeviceLog.info("flags = " + String.format("%x", Integer.valueOf(this.flags)));
                                    length++;
                                    if (value.length > length) {
                                        this.closeReason = value[length] & 255;
                                        DeviceLog.info("mtu = " + this.closeReason);
                                        length++;
                                        if (value.length > length) {
                                            this.protocolVersion = value[length] & 255;
                                            DeviceLog.info("protocolVersion = " + this.protocolVersion);
                                            length++;
                                            if (value.length > length) {
                                                // A 13th byte becomes the high byte of the flags:
                                                // value[12] = 0x01 and value[9] = 0x02 give flags
                                                // 0x0102.
                                                this.flags = (value[length] & 255) << 8 | this.flags;
                                            }
                                        } else {
                                            // Each else branch gives a default only to the field
                                            // whose byte is missing (version 0 here, mtu 23, flags
                                            // 0, unit id 0); the fields after it are not reset.
                                            this.protocolVersion = 0;
                                        }
                                    } else {
                                        this.closeReason = 23;
                                    }
                                } else {
                                    this.flags = 0;
                                }
                            } else {
                                setUnitId(0);
                            }
                        }
                    }
                    onConnectionOpened(bluetoothGatt);
                } else {
                    DeviceLog.debug("onCharacteristicRead " + bluetoothGatt.getDevice().getAddress() + " status = " + i);
                    requestDisconnect();
                }
                // Runs after both success and failure, and the return keeps the base class from
                // also handling this read.
                scheduleReconnect(0);
                return;
            }
        }
        super.onCharacteristicRead(bluetoothGatt, bluetoothGattCharacteristic, i);
    }

    public BluetoothGatewayConnection(MacAddress macAddress, BluetoothConnector bluetoothConnector) {
        super(macAddress, bluetoothConnector);
    }
}
