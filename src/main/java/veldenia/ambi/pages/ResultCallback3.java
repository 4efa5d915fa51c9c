/*
 * One boolean listener serving several pages, with the action code choosing how target and value
 * are cast and used. Code 0 runs after a network settings save: on success it requests gateways
 * from the Rigado connector when the token check passes, asks the gateway connector when the
 * gateway name is "CGW-1", and then finishes the save. Code 1 hides the loading overlay and
 * exports app settings for the gateway page's network. Code 2 tells a DoneCallback whether the
 * gateway state is loaded and has a login password. Any other code passes value to a NodeListener
 * target on success.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.text.TextUtils;

import app.actions.MappingFunction;
import app.bluetooth.gatt.DoneCallback;
import app.dispatch.TaskDispatcher;
import app.model.BoolListener;
import app.model.ControllerStatus;
import app.model.NetworkStatus;
import app.model.NodeListener;
import tasks.ActionFilter;

import veldenia.ambi.gateway.cloud.GatewayConnector;
import veldenia.ambi.gateway.cloud.RigadoConnector;
import veldenia.ambi.ui.Casa;

public final class ResultCallback3 implements BoolListener {

    public final int action;
    public final Object target;
    public final Object value;

    public ResultCallback3(Object target, int a, Object value) {
        action = a;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void onChanged(boolean flag) {
        switch (action) {
            case 0:
                // For code 0, target must be a NetworkSettingsPage and value a String; other types
                // throw ClassCastException. A false flag does nothing at all.
                NetworkSettingsPage networksettingspage = (NetworkSettingsPage)target; 
                if (flag) {
                  Network2 unitp = networksettingspage.network;
                    com.google.android.gms.internal.measurement.P1_2 updatetask0 = 
                      new com.google.android.gms.internal.measurement.P1_2(unitp);
                    // The gateway request and the copy of value into the task happen only when
                    // matchGatewayToken passes. The "CGW-1" check below is independent, so both
                    // requests can be sent.
                    if (unitp.matchGatewayToken(new MappingFunction(23))) {
                        updatetask0.r = (String) value;
                        unitp.domain.casa.rigadoConnector.getGateways(unitp.gatewayToken,
                            new CallbackAdapter2(15, updatetask0));
                    }
                    if (TextUtils.equals(networksettingspage.network.gatewayName, "CGW-1")) {
                        GatewayConnector gatewayhelper = ((Casa) networksettingspage.requireActivity()).gatewayConnector;
                        gatewayhelper.getGateway(networksettingspage.network, networksettingspage.network.gatewayToken, new 
                            ActionFilter(21));
                    }

                    // Runs right after the requests are issued, not from their callbacks.
                    networksettingspage.finishSave();
                }
                return;
            case 1:
                final GatewaySettingsPage gatewaysettingspage1 = (GatewaySettingsPage)target; 
                final ControllerStatus controller1 = gatewaysettingspage1.network;
                // For code 1, value must be the RigadoConnector; the flag is not read, so the
                // overlay is hidden and the export runs on false too.
                final RigadoConnector rigadohelper = (RigadoConnector)value;
                // The network's new gateway is saved: the loading overlay its event 31 showed goes.
                rigadohelper.casa.ui.getLoadingDialog().refreshWith(rigadohelper.casa, 0, null);
                TaskDispatcher task = new TaskDispatcher(gatewaysettingspage1, rigadohelper, controller1, 9);
                rigadohelper.exportAppSettings(controller1, task);
                return;
            case 2:
                final GatewaySettingsPage gatewaysettingspage = (GatewaySettingsPage)target;
                final DoneCallback callback = (DoneCallback) value; 
                if (flag) {
                    final Network2 unitp = gatewaysettingspage.gatewayState;
                    // true reaches the callback only when flag is true, the network is
                    // NetworkStatusLoaded and loginPassword is non-empty. Every other path calls
                    // onDone(false) exactly once.
                    if (unitp.status == NetworkStatus.NetworkStatusLoaded) {
                        final String pass = unitp.loginPassword;
                        callback.onDone(!TextUtils.isEmpty(pass));
                        return;
                    }
                }
                callback.onDone(false);
                return;
        }
        // Codes other than 0 to 2 end here; target may be null and is checked, and value is cast
        // to Network2.
        if (flag) {
            final NodeListener nodelistener = (NodeListener)target;
            if (nodelistener != null) {
                nodelistener.onNodeChanged((Network2)value);
            }
        }
    }
    
}
