/*
 * Writes a short command to the Ca53 characteristic: byte 10 followed by the low byte of payload,
 * tagged with a fresh id from nextId. The step finishes on that characteristic's write event and
 * reports true whatever the status. A failed send ends it through finish(), and a forwarded
 * completion disconnects if there is no gateway and reports false.
 */
package app.bluetooth.gatt;


import model.Network2;
import app.flow.GattEvent;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;


public final class WriteByteTask extends DeviceAction
{
    public final BtDeviceConnection device;
    public final int payload;

    public WriteByteTask(BtDeviceConnection target, BtDeviceConnection parent, int data)
    {
        super(parent);
        this.device = target;
        this.payload = data;
    }

    @Override
    public final boolean execute(DeviceAction self, GattEvent event)
    {
        if ((event.characteristic != self.characteristic))
            return false;

        // Only the write event ends the step; reads or notifications on the same characteristic
        // are ignored.
        if (event.type != 2)
            return false;

        self.completed = true;
        self.manager.disconnectIfNoGateway();
        if (self.completion != null) {
            self.completion.onDone(true);
        }
        return true;
    }

    @Override
    public final void forwardApplied(DeviceAction self)
    {
        self.characteristic = self.manager.findCharacteristic(BluetoothConnector.uuidCa53);
        boolean sent = false;
        synchronized(self.manager) {
            if (self.characteristic != null) {
                Network2 network2 = device.network;
                // Writer mode 2 is used when the target has no network or its network is not
                // loaded, and 3 otherwise.
                int gattType = network2 == null || !network2.isLoaded() ? 2 : 3;

                DataWriter writer = new DataWriter(self.manager, gattType, 16, true, 6);
                try {
                    // Exceptions from writeByte are swallowed, so a partly built packet can still
                    // be sent below.
                    writer.writeByte(10);
                    writer.writeByte(payload);
                } catch (Exception e) {
                }
                // Unlike the other tasks here, the id comes from nextId whether or not the
                // connection is secure.
                sent = writer.writePacketData(self.characteristic, 2,
                        self.manager.nextId());
            }
        }
        if (!sent) {
            self.finish();
        }
    }

    @Override
    public final void forwardCompleted(DeviceAction self)
    {
        // The disconnect check runs before completion hears false.
        self.manager.disconnectIfNoGateway();
        if (self.completion != null) {
            self.completion.onDone(false);
        }
    }
}
