/*
 * Runs as the body of a thread that needs a message loop. It prepares a Looper on the current
 * thread, publishes a Handler bound to it on the connector, then blocks in Looper.loop. Kind 0
 * installs the scan event handler; any other kind installs the background handler.
 */
package app.bluetooth.gatt;

import android.os.Looper;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

public final class ConnectorLooperTask implements Runnable {

    public final int kind;
    public final BluetoothConnector connector;

    public ConnectorLooperTask(BluetoothConnector connector, int kind) {
        this.kind = kind;
        this.connector = connector;
    }

    @Override
    public final void run() {
        BluetoothConnector connector = this.connector;
        switch (this.kind) {
            case 0: {
                android.os.Looper.prepare();
                connector.eventHandler = new android.os.Handler(new ScanMessageHandler(connector));
                Looper.loop();
                break;
            } default: {
                android.os.Looper.prepare();
                connector.backgroundHandler = new android.os.Handler(new GatewayMessageHandler(0));
                Looper.loop();
                break;
            }
        }
    }
}
