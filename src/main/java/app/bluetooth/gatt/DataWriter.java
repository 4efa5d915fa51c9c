/*
 * Builds one outgoing BLE packet in a fixed-capacity big-endian buffer and writes it to a GATT
 * characteristic. A constructor sizes the buffer and reserves header space through writeHeader
 * before any payload is appended. writePacketData then either hands the packet to a
 * SecureConnection owner, or fills the reserved sequence and MAC slots and sends it. headerLength
 * and prefixSize, set during construction, are the offsets that this filling relies on.
 */
package app.bluetooth.gatt;


import model.Network2;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.ble.SecureConnection;
import app.log.BigEndianDataOutputStream;
import app.log.DeviceLog;

import types.ControlTypes;

import errors.ErrorLog;

import net.torranor.NetworkSettings;

public final class DataWriter extends BigEndianDataOutputStream {
    /**
     * Capacity is mtuSize - 16 only for a non-raw packet to a SecureConnection with mtuSize above
     * 16, so 158 gives 142; otherwise it is mtuSize itself.
     */
    public DataWriter(BtDeviceConnection btPeer, int packetType, int mtuSize, boolean raw, int headerByte) {
        super(!raw && mtuSize > 16 && (btPeer instanceof SecureConnection) ? mtuSize - 16 : mtuSize);
        this.crcDone = false;
        this.mtuSize = mtuSize;
        this.owner = btPeer;
        boolean secure = btPeer instanceof SecureConnection;
        this.isLegacy = secure;
        this.packetType = packetType;
        // prefixSize is 4 for a SecureConnection, 1 for a plain connection with legacyUuids, else
        // 0; the MAC slot starts right after it.
        int prefix = 1;
        if (!secure) {
            if (!btPeer.legacyUuids) {
                prefix = 0;
            }
        } else {
            prefix = 4;
        }
        this.prefixSize = prefix;
        // Only a non-raw secure packet keeps its header byte; -1 tells writeHeader to write none.
        if (!secure || raw) {
            headerByte = -1;
        }
        writeHeader(headerByte);
    }

    public DataWriter(BtDeviceConnection btPeer, int headerByte, int packetType) {
        super(16);
        this.crcDone = false;
        this.mtuSize = 16;
        this.owner = btPeer;
        this.isLegacy = btPeer instanceof SecureConnection;
        this.packetType = packetType;
        this.prefixSize = 1;
        writeHeader(headerByte);
    }

    public final void writeHeader(int i) {
        int hasHeaderByte = 1;
        try {
            if (this.isLegacy) {
                writeInt(0);
                this.headerLength = 16;
                if (i != -1) {
                    writeByte(i);
                    return;
                }
                return;
            }
            if (i != -1) {
                BtDeviceConnection btPeer = this.owner;
                // With legacyUuids the header byte follows the reserved header, through a
                // recursive call with -1; otherwise it leads the packet.
                if (btPeer.legacyUuids) {
                    writeHeader(-1);
                    writeByte(i);
                    return;
                }
                writeByte(i);
            }
            // The legacy layout is a kind byte, headerLength zero bytes for the MAC, then two zero
            // bytes for the sequence, so kind 2 takes 1 + 4 + 2 = 7 bytes. Other kinds get only
            // the kind byte.
            if (this.owner.legacyUuids) {
                writeByte(ControlTypes.kindOf(this.packetType));
                int kindOf = ControlTypes.kindOf(this.packetType);
                if (kindOf == 2) {
                    writeInt(0);
                    writeShort(0);
                    this.headerLength = 4;
                    return;
                } else if (kindOf != 3) {
                    return;
                } else {
                    writeLong(0L);
                    writeLong(0L);
                    writeShort(0);
                    this.headerLength = 16;
                    return;
                }
            }
            int type = this.packetType;
            if (type == 2) {
                return;
            }
            if (i == -1) {
                hasHeaderByte = 0;
            }
            if (hasHeaderByte != 0) {
                writeLong(0L);
                writeLong(0L);
                this.headerLength = 16;
                return;
            }
            writeInt(0);
            this.headerLength = 4;
        } catch (Exception e) {
            DeviceLog.error(this + " writeHeader " + e, e);
        }
    }

    public final boolean writePacketData(BluetoothGattCharacteristic c, int writeType, int sequence) {
        byte[] key;
        // Secure packets go to the owner together with the sequence number, so no key or MAC is
        // applied here.
        if (this.isLegacy) {
            this.owner.onMessageReceived(this, sequence);
        } else {
            BtDeviceConnection btPeer = this.owner;
            Network2 network = btPeer.network;
            // Kind 2 is signed with the network's visitorKey and kind 3 with its managerKey; any
            // other kind, a null network or an empty key leaves the packet unsigned.
            int kindOf = ControlTypes.kindOf(this.packetType);
            byte[] candidate = null;
            if (kindOf != 2) {
                if (kindOf != 3) {
                    key = kindOf != 4 ? null : null;
                } else {
                    if (network != null) {
                        candidate = network.managerKey;
                    }
                    key = candidate;
                }
            } else {
                if (network != null) {
                    candidate = network.visitorKey;
                }
                key = candidate;
            }
            if (key != null && key.length > 0) {
                // The sequence goes big-endian into the two bytes after the MAC slot. With
                // prefixSize 1 and headerLength 4, sequence 0x0102 lands as buffer[5] = 0x01 and
                // buffer[6] = 0x02.
                if (btPeer.legacyUuids) {
                    int offset = this.headerLength + this.prefixSize;
                    byte[] buffer = getBuffer();
                    if (buffer != null) {
                        buffer[offset] = (byte) (sequence >> 8);
                        buffer[offset + 1] = (byte) (sequence & 0xff);
                    }
                }
                try {
                    NetworkSettings networkSettings = new NetworkSettings(key);
                    byte[] pending = this.owner.pendingData;
                    // The MAC covers 8 bytes of the owner's pendingData, then everything after the
                    // MAC slot up to the count, including the sequence. Only its first
                    // headerLength bytes are copied in at prefixSize.
                    networkSettings.updateMac(pending, 0, 8);
                    networkSettings.updateMac(getBuffer(), this.headerLength + this.prefixSize, (getCount() - this.prefixSize) - this.headerLength);
                    byte[] mac = new byte[16];
                    networkSettings.finishMac(mac);
                    int length = this.headerLength;
                    byte[] buffer2 = getBuffer();
                    if (buffer2 != null) {
                        System.arraycopy(mac, 0, buffer2, this.prefixSize, length);
                    }
                } catch (Exception e) {
                    ErrorLog.log("BtDevice.calculateCRC failed ", e, e);
                }
            }
        }
        if (c != null) {
            byte[] data = toByteArray2();
            if (c.setValue(data)) {
                // Packets longer than mtuSize are forced to write type 2, Android's default
                // acknowledged write, whatever writeType the caller passed.
                if (data.length > this.mtuSize) {
                    writeType = 2;
                }
                c.setWriteType(writeType);
                BluetoothGatt bluetoothGatt = this.owner.gatt;
                if (bluetoothGatt != null) {
                    try {
                        return bluetoothGatt.writeCharacteristic(c);
                    } catch (SecurityException e) {
                        DeviceLog.error(this + " BT permission missing", e);
                    }
                }
            }
        }
        return false;
    }

    public int headerLength;
    public final boolean isLegacy;
    public final int mtuSize;
    public final int packetType;
    public final int prefixSize;
    public final BtDeviceConnection owner;
    public boolean crcDone;
}
