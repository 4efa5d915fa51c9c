/*
 * Reacts to the end of a Bluetooth step for a network page. Only on success does it build an
 * ActionCallback from the page's controller and network. It then either fails that callback at
 * once, when there is no Bluetooth connector or an update is still pending, or starts a network
 * config update on the device. The update's result is routed back through a ResultForwarder.
 */
package veldenia.ambi.pages;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import model.Network2;
import app.device.Device;
import app.bluetooth.gatt.DoneCallback;
import app.ui.handlers.ActionCallback;
import app.ui.handlers.ConnectionState;
import app.ui.handlers.ResultForwarder;
import net.torranor.NetworkSettings;
import app.model.Unit;

public final class BluetoothConnectCallback implements DoneCallback {

    public final NetworkPage fragment;
    public final Device device;
    public final Network2 settings;
    public final boolean forceConnect;

    public BluetoothConnectCallback(final NetworkPage fragment, final Device unit, final Network2 settings, boolean forceConnect) {
        this.fragment = fragment;
        this.device = unit;
        this.settings = settings;
        this.forceConnect = forceConnect;
    }

    @Override
    public final void onDone(boolean success) {
        final NetworkPage fragment = this.fragment;
        if (!success) {
            fragment.getClass();
            return;
        }
        final NetworkSettings controller = fragment.mController;
        final Unit unit = fragment.mNetwork;
        controller.getClass();
        final ActionCallback callback = new ActionCallback(controller, unit, 3);
        final ConnectionState handler = (ConnectionState) controller.target;
        // Failing the callback instead of returning lets controller.send below still run for this
        // branch.
        if (handler.bluetooth == null) {
            callback.onDone(false);
        } else if (handler.pendingItems != null) {
            // another update is still pending
            callback.onDone(false);
        } else {
            final Device unit2 = this.device;
            // pendingItems also acts as the busy marker tested above. While it holds this address,
            // later calls take the pending branch and fail at once.
            handler.pendingItems = unit2.getAddress2();
            ((BluetoothConnector) handler.bluetooth).connecting = true;
            int i = 1;
            final ResultForwarder forwarder = new ResultForwarder(handler, callback, i);
            final Network2 config = this.settings;
            boolean forceConnect = this.forceConnect;
            // The third argument is passed as null. The update's outcome reaches callback only
            // through forwarder.
            BluetoothConnector.updateNetworkConfig(unit2, config, null, forceConnect, forwarder);
        }
        // This runs after all three branches, so the unit is sent whether the update started or
        // was refused. An unsuccessful onDone never gets here.
        controller.send(unit);
    }
}
