/*
 * Packet write that picks its GATT characteristic and its byte payload from a kind code and a
 * string. The characteristic is looked up on owner, while the connection argument goes to the
 * PacketWriteOperation superclass.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

public final class CharacteristicWrite extends PacketWriteOperation {
    public final int kind;
    public final ProvisioningConnection owner;
    public final String payload;

    public CharacteristicWrite(ProvisioningConnection owner, ProvisioningConnection connection, String payload, int kind) {
        super(connection);
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public BluetoothGattCharacteristic getCharacteristic()
    {
        // Kind 0 selects characteristicUuid8; every other kind selects characteristicUuid9.
        switch (kind) {
            case 0:
                return this.owner.findCharacteristic(BluetoothConnector.characteristicUuid8);
        }
        return this.owner.findCharacteristic(BluetoothConnector.characteristicUuid9);
    }

    @Override
    public byte[] getPayload() {
        switch (kind) {
            case 0:
                // String.getBytes encodes with the platform default charset.
                return this.payload.getBytes();
        }
        return this.payload.getBytes();
    }

}
