/*
 * Implements four callback interfaces in one class, with the int mode from the constructor
 * choosing which behaviour runs and the four Object fields cast to whatever that behaviour
 * expects. onResult either sends Wi-Fi credentials to a device through a Bluetooth provisioning
 * queue (mode 0) or records a returned network on the signed-in user and then forwards the result.
 * onItemsChanged assigns a lamp button's target, and onConfirm sends a DELETE for a user account
 * (mode 2) or for a site. The constructor used must match the mode, because each branch casts the
 * fields without checking their types.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.model.SiteGroup;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

import app.actions.TaggedDispatcher;
import app.bluetooth.gatt.ProvisioningConnection;
import app.bluetooth.gatt.CharacteristicWrite;
import app.bluetooth.gatt.CharacteristicWrite2;
import app.cloud.network.CloudRequest;
import app.cloud.network.ConfirmCallback;
import app.cloud.network.ResponseCallback;
import app.cloud.network.ResultCallback;
import app.cloud.network.SiteCallback;
import app.cloud.network.StatusMapper;
import errors.ErrorLog;
import app.log.DeviceLog;
import app.model.AccessControl;
import app.model.BitmapJsonExportable;
import app.model.ButtonAction;
import app.model.ButtonConfig;
import app.model.ButtonConfig2;
import app.model.CellListItem;
import app.model.Displayable;
import app.model.KeyRole;
import app.model.NetworkConfig;
import app.model.SwitchConfig;
import app.model.Unit;
import app.model.UserAccount;
import app.model.WirelessNetworkConfig;

import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public final class ActionCallback implements ResultCallback, ItemsListener, ConfirmCallback, ResponseCallback {
    /**
     * Chooses the branch in onResult and onConfirm; onItemsChanged ignores it.
     */
    public final int mode;
    /**
     * target, text, owner and callback hold different types per branch: in onResult mode 0, for
     * instance, owner is a WifiSettingsPage, callback the WirelessNetworkConfig, and text and
     * target are the two strings written to the device.
     */
    public final Object target;
    public final Object text;
    public final Object owner;
    public final Object callback;

    public ActionCallback(BaseScreenFragment baseFragment, Object obj, Object obj2, Object obj3, int i) {
        this.mode = i;
        this.owner = baseFragment;
        this.text = obj;
        this.target = obj2;
        this.callback = obj3;
    }

    /**
     * This constructor puts the String in text and the exportable in target, while the first
     * constructor fills text, target and callback from its second, third and fourth arguments.
     */
    public ActionCallback(CloudConnector cloudConnector, BitmapJsonExportable bitmapJsonExportable, String str, ResultCallback resultCallback, int i) {
        this.mode = i;
        this.owner = cloudConnector;
        this.target = bitmapJsonExportable;
        this.text = str;
        this.callback = resultCallback;
    }

    @Override
    public void onResult(int i, Object obj) {
        Object callbackRef = this.callback;
        Object textRef = this.text;
        Object targetRef = this.target;
        Object ownerRef = this.owner;
        switch (this.mode) {
            case 0:
                WifiSettingsPage wifiSettingsPage = (WifiSettingsPage) ownerRef;
                NetworkConfig networkConfig = (WirelessNetworkConfig) callbackRef;
                // Any code other than 8 removes the network's entry, keyed by connectionId, from
                // the cached map and redraws the list instead of provisioning.
                if (i != 8) {
                    com.google.android.gms.internal.measurement.P1_2 configCache = wifiSettingsPage.mWifiConfig.network;
                    if (configCache != null) {
                        ((HashMap) configCache.q).remove(networkConfig.connectionId);
                    }
                    wifiSettingsPage.refreshList();
                    return;
                }
                // The provisioning connection is looked up by the page's device serial; if none is
                // found the page is told the connection is unavailable.
                if (((Casa) wifiSettingsPage.requireActivity()).bluetoothConnector.findDemoDevice(wifiSettingsPage.mWifiConfig.serial) != null) {
                    ProvisioningConnection connection = ((Casa) wifiSettingsPage.requireActivity()).bluetoothConnector.findDemoDevice(wifiSettingsPage.mWifiConfig.serial);
                    // pendingRequest is replaced before the queue starts, so this dispatcher,
                    // tagged 23 and carrying the config, is the one present while these writes
                    // run.
                    connection.pendingRequest = new TaggedDispatcher(wifiSettingsPage, 23, networkConfig);
                    LinkedList linkedList = connection.requestQueue;
                    // Clearing drops requests left over from an earlier attempt, so only the three
                    // writes below run, in this order.
                    if (!linkedList.isEmpty()) {
                        linkedList.clear();
                    }
                    // text goes to write slot 0 and target to slot 1, followed by the
                    // CharacteristicWrite2 step; processNextRequest then starts working through
                    // the queue.
                    linkedList.add(new CharacteristicWrite(connection, connection, (String) textRef, 0));
                    linkedList.add(new CharacteristicWrite(connection, connection, (String) targetRef, 1));
                    linkedList.add(new CharacteristicWrite2(connection, connection));
                    connection.processNextRequest();
                    return;
                }
                wifiSettingsPage.onConnectionUnavailable();
                return;
            default:
                CloudConnector cloudConnector = (CloudConnector) ownerRef;
                Network2 network2 = (Network2) targetRef;
                // With no network returned, nothing is added, but the callback below still
                // receives 8 and the raw result.
                if (network2 != null) {
                    Domain domain = cloudConnector.domain;
                    UserAccount currentUser = domain.user;
                    // Only a signed-in user whose email equals text gets an AccessControl entry
                    // with RoleUser and the network as extras, and userChanged runs after the add;
                    // text must be non-null here because equals is called on it.
                    if (currentUser != null && ((String) textRef).equals(currentUser.email)) {
                        AccessControl accessControl = new AccessControl(network2.id, network2.name, KeyRole.RoleUser);
                        accessControl.extras = network2;
                        domain.user.networks.add(accessControl);
                        domain.userChanged();
                    }
                } else {
                    cloudConnector.getClass();
                }
                // The result is forwarded as code 8 whatever code arrived, and only when a
                // callback was given.
                ResultCallback resultCallback = (ResultCallback) callbackRef;
                if (resultCallback != null) {
                    resultCallback.onResult(8, obj);
                    return;
                }
                return;
        }
    }

    @Override
    public void onItemsChanged(Casa casa, List list) {
        LampPage lampPage = (LampPage) this.owner;
        lampPage.getClass();
        // Only the first list item is used; an empty list makes get(0) throw.
        Displayable displayable = (Displayable) list.get(0);
        DeviceLog.debug(lampPage + " selected scene " + displayable);
        ButtonConfig2 buttonConfig2 = (ButtonConfig2) this.target;
        // The button is fetched from the SwitchConfig held in text, using the index of the
        // ButtonConfig2 held in target.
        ButtonConfig findButton = ((SwitchConfig) this.text).findButton(buttonConfig2.index, true);
        Object obj = this.callback;
        if (displayable instanceof CellListItem) {
            CellListItem cellListItem = (CellListItem) displayable;
            // Action, target id and encoded value are read before anything is overwritten, so the
            // comparison below can tell whether the assignment changed the button.
            ButtonAction previousAction = (ButtonAction) findButton.action.value;
            int previousUnitId = findButton.target;
            int previousValue = findButton.action.encodedValue();
            Unit control = cellListItem.unit;
            ButtonAction buttonAction = ButtonAction.ButtonActionControlUnitElementFirmware;
            findButton.action.value = buttonAction;
            findButton.action.index = 0;
            // The element's bitOffset is the final action index.
            findButton.action.index = cellListItem.control.bitOffset;
            findButton.actionTarget = control;
            int newUnitId = findButton.target = control.deviceId;
            // attach runs only if at least one of the action, the target device id or the encoded
            // value changed; choosing an element that gives the same action, device id and encoded
            // value skips it.
            if (previousAction != buttonAction || previousUnitId != newUnitId || previousValue != findButton.action.encodedValue()) {
                findButton.unit.attach();
            }
        } else {
            // Any other item goes to setTarget together with the ButtonAction held in callback.
            findButton.setTarget(displayable, (ButtonAction) obj);
        }
        // The button is redrawn on both paths.
        lampPage.refreshButton(buttonConfig2);
    }

    @Override
    public void onConfirm(boolean confirmed) {
        switch (this.mode) {
            case 2:
                UserAccount userAccount = (UserAccount) this.target;
                String password2 = (String) this.text;
                CloudConnector cloudConnector2 = (CloudConnector) this.owner;
                cloudConnector2.getClass();
                ResultCallback resultCallback2 = (ResultCallback) this.callback;
                // Declining skips the request and reports 6, and an exception while building the
                // request is logged and reported as 1; the callback is optional in every case.
                if (confirmed) {
                    try {
                        // The relative path is resolved against baseUrl by java.net.URL rules, so
                        // a base path without a trailing slash has its last segment replaced.
                        URL url2 = new URL(cloudConnector2.baseUrl, "user/" + userAccount.uuid);
                        CloudRequest cloudRequest2 = new CloudRequest(url2, cloudConnector2);
                        cloudRequest2.session = userAccount.session;
                        cloudRequest2.method = "DELETE";
                        JSONObject jSONObject2 = new JSONObject();
                        // The body carries the password from text and the domain's sessionTag as
                        // token, and the request uses the account's own session.
                        jSONObject2.put("password", password2);
                        jSONObject2.put("token", cloudConnector2.domain.sessionTag);
                        cloudRequest2.setJsonBody(jSONObject2);
                        // Success and failure both go through StatusMapper, told apart by kinds 4
                        // and 5.
                        cloudRequest2.responseHandler = new StatusMapper(resultCallback2, 4);
                        cloudRequest2.errorCallback = new StatusMapper(resultCallback2, 5);
                        cloudRequest2.start();
                        return;
                    } catch (Exception e2) {
                        ErrorLog.logException("removeUser got:", e2, e2);
                        if (resultCallback2 != null) {
                            resultCallback2.onResult(1, null);
                            return;
                        }
                        return;
                    }
                } else if (resultCallback2 != null) {
                    resultCallback2.onResult(6, null);
                    return;
                } else {
                    return;
                }
            default:
                SiteGroup site = (SiteGroup) this.target;
                String password = (String) this.text;
                CloudConnector cloudConnector = (CloudConnector) this.owner;
                Domain domain = cloudConnector.domain;
                ResultCallback resultCallback = (ResultCallback) this.callback;
                if (confirmed) {
                    try {
                        // Same request shape as the account deletion, but against site/ plus
                        // siteId and authenticated with the signed-in user's session.
                        URL url = new URL(cloudConnector.baseUrl, "site/" + site.siteId);
                        CloudRequest cloudRequest = new CloudRequest(url, cloudConnector);
                        cloudRequest.method = "DELETE";
                        // A null domain.user throws here inside the try, so it ends in the catch
                        // with result 1 instead of escaping.
                        cloudRequest.session = domain.user.session;
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("password", password);
                        jSONObject.put("token", domain.sessionTag);
                        cloudRequest.setJsonBody(jSONObject);
                        // The response goes to SiteCallback along with the connector and site, and
                        // errors go to StatusMapper with kind 16.
                        cloudRequest.responseHandler = new SiteCallback(cloudConnector, site, resultCallback, 3);
                        cloudRequest.errorCallback = new StatusMapper(resultCallback, 16);
                        cloudRequest.start();
                        return;
                    } catch (Exception e) {
                        ErrorLog.logException("removeSite got:", e, e);
                        if (resultCallback != null) {
                            resultCallback.onResult(1, null);
                            return;
                        }
                        return;
                    }
                } else if (resultCallback != null) {
                    resultCallback.onResult(6, null);
                    return;
                } else {
                    return;
                }
        }
    }
}
