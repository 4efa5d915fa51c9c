/*
 * A single Runnable that carries a kind, a target, an int argument and a payload, and on run casts
 * target and payload according to kind: delivering a scan result (0), reordering items after a
 * drag on two pages (1 and 3), the outcome of a discovery request (2), rebuilding the whole domain
 * from a JSON snapshot (4), and loading site privileges (5). Any other kind forwards arg and
 * payload to a result callback. For kinds 2, 4 and 5 the arg is a status code in which 8 is the
 * success value. BleScanCallback posts kind 0 tasks to the scan session's handler.
 */
package app.bluetooth;



import model.Network2;
import app.model.KeyRole;
import android.view.View;
import android.widget.Toast;

import app.bluetooth.commands.BluetoothGatewayConnection;
import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.ConnectionState;
import app.cloud.network.ResultCallback;
import app.callback.CallbackHolder;
import app.demo.DemoSession;
import app.device.CompositeController;
import app.hue.GatewayState;
import app.hue.HueGateway;
import app.model.Fixture;
import app.model.FixtureStatus;
import app.model.MacAddress;
import app.model.UserAccount;

import veldenia.ambi.R;
import veldenia.ambi.core.bluetooth.scanner.ScanResult;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.hue.HueConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.NetworkListPage;
import veldenia.ambi.pages.SceneGridPage;
import veldenia.ambi.pages.CellListFragment;
import veldenia.ambi.pages.SettingsPage;
import veldenia.ambi.pages.SitePrivilegesPage;
import veldenia.ambi.pages.SwitchDelegate;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ScanCallbackTask implements Runnable {
    /**
     * Selects the branch in run; any value without its own case falls to the result-callback
     * default.
     */
    public final int kind;
    public final Object target;
    /**
     * A status code for kinds 2, 4 and 5, a destination index for kinds 1 and 3, and a result code
     * for the default branch.
     */
    public final int arg;
    public final Object payload;

    /**
     * The two constructors differ only in parameter order (int then Object, or Object then int),
     * so the overload is chosen by argument types; both fill the same four fields.
     */
    public ScanCallbackTask(Object destination, int arg, Object payload, int kind) {
        this.kind = kind;
        target = destination;
        this.arg = arg;
        this.payload = payload;
    }

    public ScanCallbackTask(Object destination, Object payload, int arg, int kind) {
        this.kind = kind;
        target = destination;
        this.payload = payload;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final BleScanCallback callback = (BleScanCallback) target;
                // Kind 0 converts the platform scan result and hands it to the session's list item,
                // unless the session was released meanwhile.
                final ScanResult result = ((DefaultBleScanner) BleScannerManager.getInstance()).toScanResult((android.bluetooth.le.ScanResult) payload);
                // The conversion above runs even when the session is released; only the call into
                // the list item is skipped.
                if (!callback.scanner.released) {
                    callback.scanner.listItem.onScanResult(result);
                }
                break;
            }
            case 1: {
                final CellListFragment page = (CellListFragment) target;
                // Passes the list, the drag start position kept by the page and arg as the
                // destination; case 3 does the same for the scene grid.
                UiUtils.moveItems((List) payload, page.dragPosition, arg);
                break;
            }
            case 2: {
                final int code = arg;
                final NetworkListPage picker = (NetworkListPage) target;
                // Any code other than 8 shows the failure toast, while the network cell in payload
                // is removed in both outcomes.
                if (code != 8) {
                    Toast.makeText((Casa) picker.requireActivity(), R.string.hue_startHueDiscoveryFail, Toast.LENGTH_SHORT).show();
                }
                picker.removeNetworkCell((View) payload);
                break;
            }
            case 3: {
                final SceneGridPage page = (SceneGridPage) target;
                UiUtils.moveItems((List) payload, page.dragPosition, arg);
                break;
            }
            case 4: {
                final int code = arg;
                final SettingsPage page = (SettingsPage) target;
                final JSONObject root;

                // Code 8 means payload holds the snapshot; any other code only shows the
                // diagnostic dialog and leaves the domain untouched.
                if (code == 8) {
                    final Object activity = page.requireActivity();
                    root = (JSONObject) payload;

                    final Casa casa = (Casa) activity;
                    final Domain domain = casa.domain;
                    // Reset and local import run first; the fixture and network lists below are
                    // then only appended to, while the Bluetooth devices and Hue bridges are
                    // cleared explicitly before refilling.
                    domain.resetState();
                    domain.importLocalFixtures();
                    domain.closing = true;
                    // optJSONObject yields null when "app" is missing or not an object, and that
                    // null is passed on to applySettings and later to loadUser.
                    final JSONObject appObject = root.optJSONObject("app");
                    domain.applySettings(appObject);
                    final JSONArray fixtureArray = root.optJSONArray("fixtures");
                    int i;
                    JSONObject item;
                    Fixture fixture;
                    final ArrayList networks;
                    if (fixtureArray != null) {
                        final int size = fixtureArray.length();
                        if (size > 0) {
                            // Entries that are not JSON objects are skipped; a fixture without
                            // "id" gets id 0 because optInt defaults to 0. Each added fixture also
                            // starts an icon load through the cloud connector.
                            for (i = 0, item = null; i < size; i++) {
                                item = fixtureArray.optJSONObject(i);
                                if (item != null) {
                                    fixture = new Fixture(item.optInt("id"), domain.casa);
                                    fixture.importFromJson(item);
                                    fixture.status = FixtureStatus.FixtureStatusLoaded;
                                    domain.fixtures.add(fixture);
                                    domain.cloudConnector.loadFixtureIcon(fixture, new SwitchDelegate(6));
                                }
                            }
                        }
                    }
                    final JSONArray networkArray = root.optJSONArray("networks");
                    networks = domain.networks;
                    if (networkArray != null) {
                        final int size = networkArray.length();
                        if (size > 0) {
                            for (i = 0, item = null; i < size; i++) {
                                item = networkArray.optJSONObject(i);
                                if (item != null) {
                                    Network2 networkItem = domain.createNetwork();
                                    networkItem.importLocal(item);
                                    // Set after importLocal, so it overrides any role the import
                                    // assigned: every snapshot network becomes admin.
                                    networkItem.role = KeyRole.RoleAdmin;
                                    // Runtime data is read from "runtime", falling back to
                                    // "gateway" when that key is missing or not an object.
                                    JSONObject runtime = item.optJSONObject("runtime");
                                    if (runtime == null) {
                                        runtime = item.optJSONObject("gateway");
                                    }
                                    final CompositeController controller = networkItem.controller;
                                    controller.getClass();
                                    // A network whose runtime holds a "bluetooth" or "hue" object
                                    // gets a DemoSession in controller slot 2; other networks keep
                                    // whatever controller state importLocal left.
                                    if (runtime != null && (runtime.optJSONObject("bluetooth") != null || runtime.optJSONObject("hue") != null)) {
                                        controller.setController(2, new DemoSession(controller.network));
                                    }
                                    networks.add(networkItem);
                                }
                            }
                        }
                    }
                    // loadUser gets the same "app" object as applySettings and runs only after
                    // every network is in the list; resolveSite then runs on each network after
                    // the user is loaded.
                    domain.loadUser(appObject);
                    i = 0;
                    while (i < networks.size()) {
                        ((Network2) networks.get(i)).resolveSite();
                        ++i;
                    }
                    final UserAccount user = domain.user;
                    if (user != null) {
                        user.detachControls();
                    }
                    final BluetoothConnector bluetoothConnector = casa.bluetoothConnector;
                    JSONArray deviceArray;
                    int size;
                    // Without a Bluetooth connector the "devices" array is ignored and no device
                    // list is touched.
                    if (bluetoothConnector != null) {
                        bluetoothConnector.clearDevices();
                        deviceArray = root.optJSONArray("devices");
                        if (deviceArray != null) {
                            size = deviceArray.length();
                            if (size > 0) {
                                for (i = 0, item = null; i < size; i++) {
                                    item = deviceArray.optJSONObject(i);
                                    if (item != null) {
                                        final ArrayList devices = bluetoothConnector.devices;

                                        // String fields fall back to null when missing, numeric
                                        // fields to 0.
                                        final MacAddress address = MacAddress.parse(item.optString("address", null));
                                        final BtDeviceConnection gatewayConnection = new BluetoothGatewayConnection(address, bluetoothConnector);
                                        gatewayConnection.device = null;

                                        gatewayConnection.deviceName = item.optString("name", null);
                                        final int connectionType = item.optInt("type");
                                        gatewayConnection.firmwareVersion = item.optInt("firmware");
                                        gatewayConnection.vendorFirmwareVersion = item.optInt("vendorFirmware");
                                        gatewayConnection.unitID = item.optInt("unitID");

                                        // Narrowed to a byte, so values outside -128..127 wrap:
                                        // 300 becomes 44.
                                        gatewayConnection.vendorId = (byte) item.optInt("vendorID");
                                        gatewayConnection.flags = item.optInt("flags");
                                        gatewayConnection.protocolVersion = item.optInt("protocolVersion");
                                        final int stateIndex = item.optInt("state");
                                        final ConnectionState[] all = ConnectionState.ALL;
                                        ConnectionState state;
                                        // An out-of-range index, such as -1 or ALL.length, falls
                                        // back to ConnectionClosed instead of throwing.
                                        if (stateIndex >= 0 && stateIndex < all.length) {
                                            state = all[stateIndex];
                                        }
                                        else {
                                            state = ConnectionState.ConnectionClosed;
                                        }

                                        gatewayConnection.state = state;
                                        gatewayConnection.rssi = item.optInt("rssi");
                                        gatewayConnection.updateState = item.optInt("updateState");
                                        final Domain connectorDomain = bluetoothConnector.domain;
                                        // The fixture is looked up by the device's "type" value.
                                        gatewayConnection.fixture = connectorDomain.getFixture(connectionType);
                                        final String networkIdString = item.optString("networkUUID", null);
                                        long networkId = 0L;
                                        // Parsed as hexadecimal after trimming, so " 1a2b " gives
                                        // 6699; blank or unparsable text gives 0, and a missing
                                        // key leaves networkUUID unassigned here.
                                        if (networkIdString != null) {
                                            final String trim = networkIdString.trim();
                                            if (!trim.isEmpty()) {
                                                try {
                                                    networkId = Long.parseLong(trim, 16);
                                                }
                                                catch (NumberFormatException ex) {
                                                    networkId = 0L;
                                                }
                                            }
                                            gatewayConnection.networkUUID = networkId;
                                        }
                                        // Looked up with the original untrimmed string, which may
                                        // be null; the unit is resolved by unitID only when a
                                        // network comes back.
                                        final Network2 network = connectorDomain.findOrCreateNetwork(networkIdString, false);
                                        gatewayConnection.network = network;
                                        if (network != null) {
                                            gatewayConnection.unit = network.findUnitById(gatewayConnection.unitID);
                                        }
                                        devices.add(gatewayConnection);
                                    }
                                }
                            }
                        }
                    }
                    // Hue state is rebuilt only when the connector reports discovery support;
                    // otherwise its bridges and polling are left as they are.
                    if (casa.hueConnector.supportsDiscovery()) {
                        final HueConnector hueConnector = casa.hueConnector;
                        // Discovery stops and the poll task and timer are cancelled and nulled
                        // before the bridge list is cleared and refilled.
                        hueConnector.stopDiscovery();
                        if (hueConnector.pollTimer != null) {
                            final TimerTask pollTask = hueConnector.pollTask;
                            if (pollTask != null) {
                                pollTask.cancel();
                                hueConnector.pollTask = null;
                            }
                            hueConnector.pollTimer.purge();
                            hueConnector.pollTimer.cancel();
                            hueConnector.pollTimer = null;
                        }
                        // The clear and every later add each hold the bridges list's monitor.
                        synchronized (hueConnector.bridges) {
                            hueConnector.bridges.clear();
                        }
                        final JSONArray gatewayArray = root.optJSONArray("hueGateways");
                        if (gatewayArray != null) {
                            size = gatewayArray.length();
                            if (size > 0) {
                                for (i = 0, item = null; i < size; i++) {
                                    item = gatewayArray.optJSONObject(i);
                                    if (item != null) {
                                        HueGateway gateway;
                                        final String optString = item.optString("mac", null);
                                        final String optString2 = item.optString("baseURL", null);
                                        // A gateway needs both "mac" and "baseURL"; an entry
                                        // lacking either is skipped.
                                        if (optString != null && optString2 != null) {
                                            gateway = new HueGateway(hueConnector, optString, optString2);
                                            final int optInt = item.optInt("status");
                                            GatewayState state2;
                                            final GatewayState[] all = GatewayState.ALL_STATES;
                                            // An out-of-range status falls back to
                                            // GatewayResolving.
                                            if (optInt >= 0 && optInt < all.length) {
                                                state2 = all[optInt];
                                            }
                                            else {
                                                state2 = GatewayState.GatewayResolving;
                                            }

                                            gateway.state = state2;

                                            gateway.failCount = item.optInt("failCount");
                                            gateway.lastError = item.optString("lastError", null);
                                            // query becomes "/lights" only when
                                            // supportsDirectLights is true; a missing flag reads
                                            // as false.
                                            gateway.query = (item.optBoolean("supportsDirectLights") ? "/lights" : "");
                                            final String optString3 = item.optString("network", null);
                                            if (optString3 != null) {
                                                gateway.network = hueConnector.domain.findOrCreateNetwork(optString3, false);
                                            }
                                        }
                                        else {
                                            gateway = null;
                                        }
                                        if (gateway != null) {
                                            final ArrayList<HueGateway> list2 = hueConnector.bridges;
                                            synchronized (list2) {
                                                hueConnector.bridges.add(gateway);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Runs after every import step, resetting the UI scale from the domain's
                    // vendor id and then switching the UI network with null.
                    casa.ui.changeScale(casa.domain.getVendorId(), true);
                    ((Casa) page.requireActivity()).ui.switchNetwork(null, true);
                }
                else {
                    page.showDiagnosticDialog("Not found or access denied.");
                }
                break;
            }
            case 5: {
                final int code = arg;
                final SitePrivilegesPage page = (SitePrivilegesPage) target;
                if (code == 8) {
                    page.loadAcl((Casa) page.requireActivity(), (String) payload);
                }
                else {
                    page.getClass();
                    // The shared alertShown flag is reset just before the loading-failure alert is
                    // requested.
                    UiUtils.alertShown = false;
                    UiUtils.showAlert((Casa) page.requireActivity(), "SitePrivilegesPageAlert", -1, R.string.site_privileges_loading_failed_title, R.string.site_privileges_loading_failed_alert_body, null, -1, null);
                }
                break;
            }
            default: {
                // The default branch requires target to be a CallbackHolder and payload to be
                // Serializable or null, otherwise a ClassCastException is thrown on the running
                // thread.
                final ResultCallback callback = ((CallbackHolder) target).callback;
                final Serializable value = (Serializable) payload;
                callback.onResult(arg, value);
                break;
            }
        }
    }
}
