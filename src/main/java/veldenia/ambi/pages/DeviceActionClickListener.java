/*
 * Handles a click on a gateway row of NetworkPage, and the mode given at construction chooses the
 * action. Mode 0 asks the gateway's network for the admin role and hands the outcome to a
 * ResultHandler built with the page, code 10 and the gateway. Mode 2 sends an empty POST to the
 * gateway's lights path and then shows a "command sent" message. Mode 1 and every other mode open
 * the gateway dialog anchored at the clicked view.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.view.View;

import app.bluetooth.gatt.ResultHandler;
import app.cloud.network.CloudRequest;
import app.hue.HueGateway;
import app.log.DeviceLog;
import app.model.KeyRole;
import veldenia.ambi.R;

import java.net.URL;

public final class DeviceActionClickListener implements View.OnClickListener {
    public final int mode;
    public final NetworkPage page;
    public final HueGateway device;

    public DeviceActionClickListener(NetworkPage page, HueGateway device, int i) {
        this.mode = i;
        this.page = page;
        this.device = device;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        HueGateway hueGateway = this.device;
        NetworkPage nearbyDevicesPage = this.page;
        switch (i) {
            case 0:
                nearbyDevicesPage.getClass();
                // A null gateway or a gateway without a network makes the click do nothing.
                Network2 network = hueGateway != null ? hueGateway.network : null;
                if (network != null) {
                    network.requireRole(KeyRole.RoleAdmin, new ResultHandler(nearbyDevicesPage, 10, hueGateway));
                }
                return;
            case 1:
                nearbyDevicesPage.showGatewayDialog(view, hueGateway);
                return;
            case 2:
                nearbyDevicesPage.getClass();
                // With no gateway there is no address to call, so neither a request nor a message
                // is issued.
                if (hueGateway != null) {
                    try {
                        // No separator is added before "api/". A baseUrl of "B/" with user name
                        // "U" gives "B/api/U/lights", so baseUrl has to end with a slash.
                        String str = hueGateway.baseUrl + "api/" + hueGateway.network.hueUsername + "/lights";
                        CloudRequest cloudRequest = new CloudRequest(new URL(str), null);
                        cloudRequest.offline = true;
                        cloudRequest.method = "POST";
                        cloudRequest.setEmptyBody();
                        cloudRequest.dispatch(cloudRequest, false);
                    } catch (Exception e) {
                        DeviceLog.error(hueGateway + "findNewLights " + e, e);
                    }
                    nearbyDevicesPage.showMessageRes(R.string.view_hue_command_send);
                    return;
                }
                return;
            default:
                nearbyDevicesPage.showGatewayDialog(view, hueGateway);
                return;
        }
    }
}
