package bluetooth;

import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.DoneCallback;
import app.bluetooth.gatt.GattConnection;

import model.Network2;

/**
 * Runs on the Bluetooth side of a network (kind 17): closes the GATT connection of the network's
 * Bluetooth gateway and answers the callback, with failure when there is no such connection any
 * more.
 */
public final class SessionTask implements Runnable {
    public final Network2 network;
    public final int kind;
    public final DoneCallback callback;

    public SessionTask(Network2 network, int kind, DoneCallback callback) {
        this.network = network;
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        BaseGateway gateway = this.network.controller.bluetoothController;
        if (gateway != null && gateway.device instanceof GattConnection) {
            ((GattConnection) gateway.device).disconnect();
            this.network.notifyLogin(this.callback, true);
            return;
        }
        this.network.notifyLogin(this.callback, false);
    }
}
