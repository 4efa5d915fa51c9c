/*
 * Supplies the base write operation with a fixed payload, the bytes of "save", written to
 * characteristic A looked up on the provisioning connection.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

public final class CharacteristicWrite2 extends PacketWriteOperation {
    @Override // app.bluetooth.gatt.PacketWriteOperation
    public final BluetoothGattCharacteristic getCharacteristic() {
        return this.connection.findCharacteristic(BluetoothConnector.characteristicUuidA);
    }

    @Override // app.bluetooth.gatt.PacketWriteOperation
    public final byte[] getPayload() {
        return "save".getBytes();
    }

    /**
     * The base operation is bound to peer, while the characteristic lookup goes through
     * connection; the two arguments need not be the same object.
     */
    public CharacteristicWrite2(ProvisioningConnection connection, ProvisioningConnection peer) {
        super(peer);
        this.connection = connection;
    }

    public final ProvisioningConnection connection;
}
