/*
 * Handles positive-button clicks for several dialogs in one listener. The `action` value picks the
 * branch in onClick, and `owner`, `first` and `second` hold whatever objects that branch casts
 * them to. Most branches read text from TextInputEditText fields through UiUtils.textOf. They then
 * call back into the owning page, network or fragment, or start a cloud request whose reply goes
 * to a callback object. Before starting asynchronous work, branches 2 and 6 and the default clear
 * UiUtils.busy.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.content.DialogInterface;
import android.text.TextUtils;

import app.actions.FloatBuilder;
import app.actions.TaggedDispatcher;
import app.bluetooth.gatt.DoneCallback;
import app.bluetooth.gatt.ResultHandler;
import app.device.Device;
import errors.ErrorLog;
import app.ui.handlers.ResultCallback;
import app.log.DeviceLog;
import app.model.KeyRole;
import app.model.Unit;
import app.cloud.network.CloudRequest;
import app.cloud.network.StatusMapper;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.network.items.NetworkHistoryItem;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;

import java.net.URL;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class DialogClickListener4 implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick. 0 connects on WiFiSetupPage, 1 renames units, 2 checks the
     * admin role before a Bluetooth connect, 3 restores from history, 4 renames and exports a
     * gateway, 5 logs in to the cloud and 6 runs a manager-role action. Any other value, including
     * 7, falls to the default email reset.
     */
    public final int action;
    /**
     * The runtime types of owner, first and second depend on `action`. A mismatch throws
     * ClassCastException in onClick.
     */
    public final Object owner;
    public final Object first;
    public final Object second;

    /**
     * The caller must supply objects whose types match what the branch for `action` casts them to.
     */
    public DialogClickListener4(Object owner, Object first, Object second, int action) {
        this.action = action;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    /**
     * Fixes action 7, which reaches the default branch. Because `second` is null here, an empty
     * email hands a null DoneCallback to notifyLogin.
     */
    public DialogClickListener4(Network2 network, TextInputEditText input) {
        this.action = 7;
        this.owner = network;
        this.first = input;
        this.second = null;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object second = this.second;
        Object first = this.first;
        Object owner = this.owner;
        switch (this.action) {
            case 0:
                ((WiFiSetupPage) owner).getClass();
                ((WiFiSetupPage) owner).connectTo(new ValueSupplier(0, (String) first), new TextSupplier((FloatBuilder) second, 0));
                return;
            case 1:
                RenameDialogFragment renameDialogFragment = (RenameDialogFragment) owner;
                renameDialogFragment.getClass();
                // Both fields are read up front, so the same two strings are applied to every unit
                // below.
                String name = UiUtils.textOf((TextInputEditText) first);
                String secondaryName = UiUtils.textOf((TextInputEditText) second);
                Unit unit = renameDialogFragment.unit;
                // With a single unit set, only that unit is renamed; otherwise every entry in
                // `items` is. The secondary name is written with flag 256 only when the secondary
                // field is enabled.
                if (unit != null) {
                    unit.setLabel(name, renameDialogFragment.control, 0);
                    if (renameDialogFragment.isKeyEntry()) {
                        renameDialogFragment.unit.setLabel(secondaryName, renameDialogFragment.control, 256);
                    }
                } else {
                    for (Unit item : (List<Unit>) renameDialogFragment.items) {
                        item.setLabel(name, renameDialogFragment.control, 0);
                        if (renameDialogFragment.isKeyEntry()) {
                            item.setLabel(secondaryName, renameDialogFragment.control, 256);
                        }
                    }
                }
                // Runs after every rename, including when `items` is empty.
                renameDialogFragment.dismiss();
                return;
            case 2:
                NetworkPage networkPage = ((DeviceMenuHandler) owner).page;
                networkPage.getClass();
                // Busy is cleared before the role check, which may finish asynchronously.
                UiUtils.busy = false;
                KeyRole keyRole = KeyRole.RoleAdmin;
                // The callback carries the device from `first` and the network from `second`, not
                // the page's own network.
                BluetoothConnectCallback bluetoothConnectCallback = new BluetoothConnectCallback(networkPage, (Device) first, (Network2) second, false);
                Network2 network = networkPage.network;
                if (network != null) {
                    network.requireRole(keyRole, bluetoothConnectCallback);
                    return;
                } else {
                    // With no page network there is nothing to authorise against, so the callback
                    // is told false at once and the connect flow still ends.
                    bluetoothConnectCallback.onDone(false);
                    return;
                }
            case 3:
                ((NetworkHistoryPage) owner).restoreFromHistory((Network2) first, (NetworkHistoryItem) second);
                return;
            case 4:
                GatewaySettingsPage gatewaySettingsPage = (GatewaySettingsPage) owner;
                gatewaySettingsPage.getClass();
                String gatewayName = UiUtils.textOf((TextInputEditText) first);
                // Objects.equals is null-safe, so a null field text and a null stored name count
                // as unchanged. That path reports success through the DoneCallback without saving.
                if (Objects.equals(gatewayName, gatewaySettingsPage.gatewayState.name)) {
                    ((DoneCallback) second).onDone(true);
                    return;
                }
                if (!Objects.equals(gatewayName, gatewaySettingsPage.gatewayState.name)) {
                    Network2 gatewayState = gatewaySettingsPage.gatewayState;
                    gatewayState.name = gatewayName;
                    gatewayState.changed = true;
                }
                // Resets exportDueTime before saving. The result goes to ResultCallback3 with variant
                // 2, which wraps the same `second` object as a ResultHandler.
                gatewaySettingsPage.gatewayState.exportDueTime = 0L;
                // `second` is cast to DoneCallback on one path and to ResultHandler on this one.
                // Because either path can run, the passed object must implement both.
                gatewaySettingsPage.gatewayState.onExport(new ResultCallback3(gatewaySettingsPage, 2, (ResultHandler) second));
                return;
            case 5:
                SettingsPage settingsPage = (SettingsPage) owner;
                settingsPage.getClass();
                String email = UiUtils.textOf((TextInputEditText) first);
                String password = UiUtils.textOf((TextInputEditText) second);
                // If either field fails UiUtils.isValid, no request is made and nothing is
                // reported back.
                if (UiUtils.isValid(email) && UiUtils.isValid(password)) {
                    CloudConnector cloudConnector = ((Casa) settingsPage.requireActivity()).cloudConnector;
                    // Tag 28 and the email travel with the dispatcher. The reply reaches it
                    // through StatusMapper variant 9.
                    TaggedDispatcher taggedDispatcher = new TaggedDispatcher(settingsPage, 28, email);
                    cloudConnector.getClass();
                    JSONObject body = new JSONObject();
                    try {
                        body.put("email", email);
                        body.put("password", password);
                    } catch (JSONException e) {
                        // The exception is logged but not rethrown, so the request below still
                        // goes out with whatever fields were added.
                        DeviceLog.error("login " + e, e);
                    }
                    cloudConnector.request("account", "login account: ", null, false, "POST", body, 2, new StatusMapper(taggedDispatcher, 9));
                    return;
                }
                return;
            case 6:
                IdentifyBlinker identifyBlinker = (IdentifyBlinker) owner;
                identifyBlinker.getClass();
                String input = UiUtils.textOf((TextInputEditText) first);
                // Empty input skips the role request entirely. stop() below still runs on every
                // path.
                if (!TextUtils.isEmpty(input)) {
                    UiUtils.busy = false;
                    Unit selectedUnit = (Unit) second;
                    Network2 unitNetwork = selectedUnit.context;
                    // A unit with no network context sends nothing.
                    if (unitNetwork != null) {
                        // Manager role is required. The ResultCallback with variant 12 carries the
                        // network and the entered text.
                        unitNetwork.requireRole(KeyRole.RoleManager, new ResultCallback(identifyBlinker, unitNetwork, input, 12));
                    }
                }
                identifyBlinker.stop();
                return;
            default:
                Network2 targetNetwork = (Network2) owner;
                targetNetwork.getClass();
                String resetEmail = UiUtils.textOf((TextInputEditText) first);
                // Empty email ends the reset: `second`, the DoneCallback, hears false. A
                // non-empty one starts the reset request.
                if (!TextUtils.isEmpty(resetEmail)) {
                    UiUtils.busy = false;
                    if (resetEmail != null && !resetEmail.isEmpty()) {
                        CloudConnector connector = targetNetwork.domain.cloudConnector;
                        CallbackAdapter callbackAdapter = new CallbackAdapter(targetNetwork, 26, resetEmail);
                        connector.getClass();
                        try {
                            // The relative spec resolves against baseUrl by java.net.URL rules. It
                            // replaces the base's last path segment unless the base ends in a
                            // slash.
                            CloudRequest cloudRequest = new CloudRequest(new URL(connector.baseUrl, "network/password"), connector);
                            cloudRequest.method = "POST";
                            JSONObject resetBody = new JSONObject();
                            resetBody.put("email", resetEmail);
                            cloudRequest.setJsonBody(resetBody);
                            // Success and error replies both end at the same CallbackAdapter,
                            // distinguished by StatusMapper variants 19 and 20.
                            cloudRequest.responseHandler = new StatusMapper(callbackAdapter, 19);
                            cloudRequest.errorCallback = new StatusMapper(callbackAdapter, 20);
                            cloudRequest.start();
                            return;
                        } catch (Exception e) {
                            ErrorLog.log("resetPasswordWithEmail failed ", e, e);
                            callbackAdapter.onResult(1, null);
                            return;
                        }
                    }
                    return;
                }
                targetNetwork.notifyLogin((DoneCallback) second, false);
                return;
        }
    }
}
