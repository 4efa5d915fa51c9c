/*
 * Routes three kinds of callbacks to a GatewaySettingsPage, with the mode field choosing the
 * behavior. As a ViewBinder it handles taps on setting rows by opening a sub-page and handing it
 * the page's gateway state or controller status. As a string listener it stores a cleaned fallback
 * name. As a result callback it either reconnects or parses a controller status, sorts it into the
 * page's listMode and refreshes. One instance answers all three interfaces, so its mode must suit
 * the interface it is registered through.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.text.TextUtils;
import android.view.View;

import app.actions.MappingFunction;
import app.ui.handlers.ItemMapper;
import app.model.ControllerStatus;
import app.cloud.network.ResultCallback;
import app.recyclerview.ViewBinder;

import com.google.android.gms.internal.measurement.H1_2;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SettingItem;
import veldenia.ambi.util.UiUtils;

import org.json.JSONObject;

public final class SettingsActionHandler implements StringListener, ResultCallback, ViewBinder {
    public final int mode;
    public final GatewaySettingsPage page;

    public SettingsActionHandler(GatewaySettingsPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    /**
     * Modes 3 to 5 open a sub-page through UI.openPage and then set its input field on the
     * returned instance; mode 6 shows a confirmation message whose answer goes to a
     * GatewayDialogListener; any other mode opens the barcode page.
     */
    @Override
    public void bindView(View v, Object obj) {
        GatewaySettingsPage gatewaySettingsPage = this.page;
        int i = this.mode;
        SettingItem settingItem = (SettingItem) obj;
        switch (i) {
            case 3:
                GeneralSettingsPage generalSettingsPage = (GeneralSettingsPage) UI.openPage((Casa) gatewaySettingsPage.requireActivity(), "GatewaySettingPage", GeneralSettingsPage.class, true, true, gatewaySettingsPage.parentScreen, null, null);
                generalSettingsPage.gatewayState = gatewaySettingsPage.gatewayState;
                return;
            case 4:
                WifiSettingsPage wifiSettingsPage = (WifiSettingsPage) UI.openPage((Casa) gatewaySettingsPage.requireActivity(), "RigadoWiFiPage", WifiSettingsPage.class, true, true, gatewaySettingsPage.parentScreen, null, null);
                wifiSettingsPage.mWifiConfig = gatewaySettingsPage.network;
                return;
            case 5:
                RebootSchedulePage rebootSchedulePage = (RebootSchedulePage) UI.openPage((Casa) gatewaySettingsPage.requireActivity(), "RigadoRebootPage", RebootSchedulePage.class, true, true, gatewaySettingsPage.parentScreen, null, null);
                rebootSchedulePage.schedule = gatewaySettingsPage.network;
                return;
            case 6:
                gatewaySettingsPage.showGatewayMessage(UiUtils.getString((Casa) gatewaySettingsPage.requireActivity(), 2131822094), UiUtils.getString((Casa) gatewaySettingsPage.requireActivity(), 2131822093), null, new GatewayDialogListener(gatewaySettingsPage, 0));
                return;
            default:
                gatewaySettingsPage.openBarcodePage();
                return;
        }
    }

    @Override
    public void onResult(String name) {
        GatewaySettingsPage gatewaySettingsPage = this.page;
        gatewaySettingsPage.getClass();
        // Carriage returns and line feeds anywhere in the name are removed, then outer whitespace
        // is trimmed, so a name of a space, Hub, CR and LF becomes Hub; a null name throws
        // NullPointerException.
        gatewaySettingsPage.fallbackName = name.replaceAll("[\\r\\n]", "").trim();
    }

    @Override // network.ResultCallback
    public void onResult(int what, Object obj) {
        GatewaySettingsPage gatewaySettingsPage = this.page;
        switch (this.mode) {
            // Modes 1 and 2 ignore the result and reconnect.
            case 1:
                gatewaySettingsPage.reconnect();
                return;
            case 2:
                gatewaySettingsPage.reconnect();
                return;
            default:
                gatewaySettingsPage.getClass();
                // Only result code 8 carries a controller status; any other code leaves it null,
                // which gives listMode 4 and sets network to null.
                ControllerStatus controllerContext = what == 8 ? ControllerStatus.fromJson((JSONObject) obj) : null;
                if (controllerContext != null) {
                    H1_2 h1 = controllerContext.appSettings;
                    // Unnamed controller that no known gateway matches
                    if (TextUtils.isEmpty(h1 != null ? h1.c : null) && !gatewaySettingsPage.gatewayState.matchGatewayToken(new MappingFunction(23))) {
                        // listMode 3 is chosen only when the controller has no app-settings name
                        // and the gateway token match with MappingFunction(23) fails; a named
                        // controller, or an unnamed one that matches, goes on to the serial check.
                        gatewaySettingsPage.listMode = 3;
                    } else {
                        Network2 gatewayState = gatewaySettingsPage.gatewayState;
                        gatewayState.getClass();
                        // A gateway token matching the controller's serial gives listMode 1,
                        // otherwise listMode 2.
                        if (gatewayState.matchGatewayToken(new ItemMapper(4, controllerContext.serial))) {
                            gatewaySettingsPage.listMode = 1;
                        } else {
                            gatewaySettingsPage.listMode = 2;
                        }
                    }
                } else {
                    gatewaySettingsPage.listMode = 4;
                }
                // network is assigned on every path of this branch, null included, before the
                // visible page is refreshed.
                gatewaySettingsPage.network = controllerContext;
                gatewaySettingsPage.refreshIfVisible();
                return;
        }
    }
}
