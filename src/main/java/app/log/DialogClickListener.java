/*
 * Routes a button press on any of many app dialogs to the action that dialog stands for. Each
 * instance carries an integer kind plus an owner and a payload object. onClick switches on kind
 * and casts owner and payload to the types that branch expects, so whoever builds the listener
 * must pair each kind with matching objects, or the cast fails with ClassCastException. Many
 * branches read the text typed into a field passed as owner. They then call into a page, a cloud
 * or Bluetooth connector or the network model, often handing over a callback that reports the
 * outcome later. Several branches also clear the shared UiUtils.dialogOpen flag.
 */
package app.log;







import veldenia.ambi.pages.WiFiSetupPage;
import veldenia.ambi.pages.UpdatePage;
import veldenia.ambi.pages.UI;
import veldenia.ambi.pages.ConfigPage;
import model.Network2;
import app.model.SiteGroup;
import app.actions.FloatBuilder;
import app.bluetooth.gatt.FirmwareUpdater;
import app.cloud.network.ConfirmCallback;
import app.dali.DaliGateway;
import app.dali.ResultCallback;
import app.device.Device;
import app.dispatch.TaskDispatcher;
import text.StringFormat;
import app.messaging.MessagingHelper;
import app.model.Cell;
import app.model.CellType;
import app.model.CircadianProfile;
import app.model.FixtureControl;
import app.model.MacAddress;
import app.model.Photo;
import app.model.RoomPhoto;
import app.model.Unit;
import app.model.UserAccount;
import app.device.DeviceRecord;
import sorting.CommandComparator;
import app.device.sync.DeviceGroup;
import errors.ErrorLog;
import app.ui.dialog.ShapedDialogBuilder;
import app.ui.handlers.ConnectionState;
import app.ui.handlers.ItemFilter;
import app.ui.handlers.ResultForwarder;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.gateway.cloud.RigadoConnector;
import veldenia.ambi.pages.ActionCallback;
import veldenia.ambi.pages.ActionCallback2;
import veldenia.ambi.pages.AddressFormat;
import veldenia.ambi.pages.BaseScreenFragment;
import veldenia.ambi.pages.BaseUnitPage;
import veldenia.ambi.pages.CallbackAdapter;
import veldenia.ambi.pages.CasaSettingsPage;
import veldenia.ambi.pages.CellListFragment;
import veldenia.ambi.pages.CircadianProfilePage;
import veldenia.ambi.pages.DaylightCalibrationPage;
import veldenia.ambi.pages.DeviceMenuHandler;
import veldenia.ambi.pages.FixtureControlView;
import veldenia.ambi.pages.GeneralSettingsPage;
import veldenia.ambi.pages.IndexedCallback;
import veldenia.ambi.pages.LampPage;
import veldenia.ambi.pages.NearestDevicePage;
import veldenia.ambi.pages.NetworkHistoryPage;
import veldenia.ambi.pages.NetworkListPage;
import veldenia.ambi.pages.NetworkPage;
import veldenia.ambi.pages.NetworkSettingsPage;
import veldenia.ambi.pages.PhotoGalleryPage;
import veldenia.ambi.pages.ResultHandler;
import veldenia.ambi.pages.SettingsPage;
import veldenia.ambi.pages.SiteEditFragment;
import veldenia.ambi.pages.SitePrivilegesPage;
import veldenia.ambi.pages.TemplateImportCallback;
import veldenia.ambi.pages.TextSupplier;
import veldenia.ambi.pages.UiResultHandler;
import veldenia.ambi.pages.UserEditPage;
import veldenia.ambi.pages.VirtualNodesPage;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.gallery.items.PhotoItem;
import veldenia.ambi.util.UiUtils;
import com.google.android.material.textfield.TextInputEditText;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import net.torranor.NetworkSettings;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

/**
 * One class serves every dialog. The branch is picked only by kind, and owner and payload have no
 * fixed type of their own: each case below gives them meaning by how it casts them.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the switch branch in onClick. Values 0 to 28 have their own cases, and any other
     * value, negative ones included, falls to the default branch.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;

    /**
     * The general constructor: owner is usually the page or connector that acts, and payload is
     * the extra object that action needs.
     */
    public DialogClickListener(Object owner, int kind, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Same fields in a different argument order, for dialogs whose owner is the text field the
     * user types into.
     */
    public DialogClickListener(Object payload, TextInputEditText owner, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Used only by the group-building branch (kind 22), where it holds the sibling seen before
        // the current one while the children are renumbered.
        Cell cell2 = null;
        switch (this.kind) {
            case 0:
                ResultCallback resultCallback = (ResultCallback) this.payload;
                // Only the positive button counts as confirm and passes the typed text with true.
                // Any other button, such as negative, neutral or a cancel reported through this
                // listener, passes null and false. A null callback makes both paths do nothing.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    String inputText = UiUtils.getText((TextInputEditText) this.owner);
                    if (resultCallback != null) {
                        resultCallback.onResult(inputText, true);
                        return;
                    }
                    return;
                }
                if (resultCallback != null) {
                    resultCallback.onResult(null, false);
                    return;
                }
                return;
            case 1:
                PhotoGalleryPage photoGalleryPage = (PhotoGalleryPage) this.owner;
                PhotoItem photoItem = (PhotoItem) this.payload;
                AtomicInteger atomicInteger = PhotoGalleryPage.counter;
                photoGalleryPage.getClass();
                Photo photo = photoItem.photo;
                // Removes the stored copy first when the photo has one, then removes the in-memory
                // entry from its network.
                RoomPhoto roomPhoto = photo.key;
                if (roomPhoto != null) {
                    roomPhoto.delete2();
                }
                Network2 network2 = photo.network;
                boolean contains;
                // The membership test and the removal each hold the photos lock on their own.
                // Listeners get event 6 and a change notice only when the photo was in the list,
                // so a photo that is already gone causes no notification.
                synchronized (network2.photos) {
                    contains = network2.photos.contains(photo);
                }
                if (contains) {
                    synchronized (network2.photos) {
                        network2.photos.remove(photo);
                    }
                    network2.dispatchToListeners(6, photo);
                    network2.notifyChanged();
                }
                return;
            case 2:
                BaseUnitPage baseUnitPage = (BaseUnitPage) this.owner;
                baseUnitPage.getClass();
                Unit unit = (Unit) this.payload;
                // Does nothing for a unit with no device attached. Otherwise it asks Bluetooth to
                // refresh that device, and ActionCallback2 (mode 1) receives the unit when the
                // refresh ends.
                if (unit != null && unit.getDevice() != null) {
                    BluetoothConnector bluetoothConnector = ((Casa) baseUnitPage.requireActivity()).bluetoothConnector;
                    Device deviceR = unit.getDevice();
                    BluetoothConnector.refreshDevice(deviceR, new ActionCallback2(1, unit));
                    return;
                }
                return;
            case 3:
                WiFiSetupPage wifiNetworkPage = (WiFiSetupPage) this.owner;
                wifiNetworkPage.getClass();
                FloatBuilder floatBuilder = (FloatBuilder) this.payload;
                // Both suppliers read from the same builder, selector 1 for the first argument and
                // 2 for the second, so connectTo gets two values taken from one entered form.
                wifiNetworkPage.connectTo(new TextSupplier(floatBuilder, 1), new TextSupplier(floatBuilder, 2));
                return;
            case 4:
                MessagingHelper messagingHelper = ((VirtualNodesPage) this.owner).viewModel;
                // With no device collection loaded, nothing happens. Otherwise the first record
                // matching the payload (filter mode 6) gets the ActionConsumer, and the same
                // collection object is written back into the store.
                if (messagingHelper.getValue() != null) {
                    DeviceGroup deviceCollection = messagingHelper.getValue();
                    deviceCollection.getDevices().stream().filter(new ItemFilter(6, (DeviceRecord) this.payload)).findFirst().ifPresent(new ActionConsumer());
                    messagingHelper.getOrCreateStore().setValue(deviceCollection);
                    return;
                }
                return;
            case 5:
                DaylightCalibrationPage daylightCalibrationPage = (DaylightCalibrationPage) this.payload;
                daylightCalibrationPage.getClass();
                DeviceLog.info("enterCalibrationValue: " + which);
                String input = UiUtils.getText((TextInputEditText) this.owner);
                // The neutral button resets the correction to 0 and writes that 0 to the fixture.
                // The positive button applies the typed target. Other buttons only log, and
                // nothing is done without a fixture.
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    Unit unit2 = daylightCalibrationPage.fixture;
                    if (unit2 != null) {
                        daylightCalibrationPage.calibration.calibration = 0;
                        daylightCalibrationPage.onUnitUpdated(unit2);
                        Unit unit3 = daylightCalibrationPage.fixture;
                        int correction = daylightCalibrationPage.calibration.calibration;
                        // Control is looked up again after onUnitUpdated, and the write is skipped
                        // when the unit's mode has no control.
                        FixtureControl fixtureControl = unit3.mode.control;
                        if (fixtureControl != null) {
                            fixtureControl.writeValue(correction, unit3.state);
                            return;
                        }
                        return;
                    }
                    return;
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The sign of the typed value is dropped and the result capped at 4000. For
                    // example, "250" stays 250 and "9000" becomes 4000.
                    int entered = Math.min(Math.abs(UiUtils.parseInt(input, 10)), 4000);
                    Unit unit4 = daylightCalibrationPage.fixture;
                    if (unit4 != null) {
                        // The offset is taken off the live sensor level, and the correction stored
                        // is the target minus that delta. Adding the delta back after
                        // onUnitUpdated gives the value written.
                        int sensorDelta = unit4.getSensorLevel() - daylightCalibrationPage.offset;
                        // Worked example: input "-5000" is clamped to 4000; with sensor level 1200
                        // and offset 200, sensorDelta is 1000, correction becomes 3000, and the value
                        // written is 3000 + 1000 = 4000, the entered target.
                        daylightCalibrationPage.calibration.calibration = entered - sensorDelta;
                        daylightCalibrationPage.onUnitUpdated(daylightCalibrationPage.fixture);
                        int target = daylightCalibrationPage.calibration.calibration + sensorDelta;
                        Unit unit5 = daylightCalibrationPage.fixture;
                        FixtureControl fixtureControl2 = unit5.mode.control;
                        if (fixtureControl2 != null) {
                            fixtureControl2.writeValue(target, unit5.state);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 6:
                FixtureControlView fixtureControlView = (FixtureControlView) this.payload;
                fixtureControlView.getClass();
                String strQ02 = UiUtils.getText((TextInputEditText) this.owner);
                // Text that is not a valid float is ignored, and the dialog closes without
                // changing the view.
                try {
                    fixtureControlView.setValue(Float.parseFloat(strQ02));
                    return;
                } catch (NumberFormatException unused) {
                    return;
                }
            case 7:
                GeneralSettingsPage generalSettingsPage = (GeneralSettingsPage) this.payload;
                generalSettingsPage.getClass();
                String strQ03 = UiUtils.getText((TextInputEditText) this.owner);
                // Nothing happens when the typed URL equals the stored one. Otherwise the network
                // is updated and notified, then the bridge settings are sent together with the
                // current enabled flag.
                if (!Objects.equals(generalSettingsPage.gatewayState.externalBridgeUrl, strQ03)) {
                    Network2 network22 = generalSettingsPage.gatewayState;
                    if (!Objects.equals(strQ03, network22.externalBridgeUrl)) {
                        network22.externalBridgeUrl = strQ03;
                        network22.notifyChanged();
                    }
                    JSONObject jSONObject = new JSONObject();
                    // updateBridge sits inside the try, so a JSON build error is logged and no
                    // update is sent, but the page is still refreshed.
                    try {
                        jSONObject.put("bridgeURL", strQ03);
                        jSONObject.put("enabled", generalSettingsPage.gatewayState.externalBridgeEnabled);
                        ((Casa) generalSettingsPage.requireActivity()).domain.updateBridge(jSONObject);
                    } catch (JSONException e4) {
                        DeviceLog.error(generalSettingsPage + " setExtUrl " + strQ03 + ": " + e4, e4);
                    }
                    generalSettingsPage.onRefresh();
                    return;
                }
                return;
            case 8:
                NetworkPage networkPage = (NetworkPage) this.owner;
                networkPage.getClass();
                // Cleared before the admin check, so the flag is reset even when the
                // unpair-disabled dialog is shown instead.
                UiUtils.dialogOpen = false;
                Device device = (Device) this.payload;
                // A device on a network where this user lacks the admin role may not be unpaired,
                // and a message dialog takes over. A device with no network goes on.
                if (device.getNetwork() != null && !device.getNetwork().hasRole(app.model.KeyRole.RoleAdmin)) {
                    CasaSettingsPage.showUnpairDisabledDialog((Casa) networkPage.requireActivity());
                    return;
                }
                NetworkSettings networkSettings = networkPage.mController;
                Unit unit6 = networkPage.mNetwork;
                networkSettings.getClass();
                app.ui.handlers.ActionCallback actionCallback = new app.ui.handlers.ActionCallback(networkSettings, unit6, 1);
                ConnectionState connectionState = (ConnectionState) networkSettings.target;
                BluetoothConnector bluetoothConnector2 = (BluetoothConnector) connectionState.bluetooth;
                // With no Bluetooth connector, or another address already pending, the callback
                // reports failure at once, so only one device is handled at a time.
                if (bluetoothConnector2 == null) {
                    actionCallback.onDone(false);
                } else {
                    MacAddress macAddress = (MacAddress) connectionState.pendingItems;
                    if (macAddress != null) {
                        actionCallback.onDone(false);
                    } else {
                        // The device address is recorded as pending and the connector marked as
                        // connecting before the status request, so a second press in the meantime
                        // takes the pending branch above.
                        connectionState.pendingItems = device.getAddress2();
                        bluetoothConnector2.connecting = true;
                        // The unpaired unit leaves its network on success, as after the plain unpair.
                        Unit unpairedUnit = device.getUnit();
                        BluetoothConnector.requestFixtureStatus(device, new ResultForwarder(connectionState, success -> { if (success && unpairedUnit != null) unpairedUnit.delete(); actionCallback.onDone(success); }, 2));
                    }
                }
                // Runs after all three branches, failure paths included.
                networkSettings.send(unit6);
                return;
            case 9:
                // Opens a connection to the chosen device from the menu's page, with the flag set
                // to false.
                NetworkPage.connectToDevice(((DeviceMenuHandler) this.owner).page, (Device) this.payload, false);
                return;
            case 10:
                NetworkHistoryPage networkHistoryPage = (NetworkHistoryPage) this.payload;
                Network2 network23 = networkHistoryPage.network;
                String strQ04 = UiUtils.getText((TextInputEditText) this.owner);
                // State 3 is set before the request, and onRefresh at the end redraws the page
                // whatever the request path was.
                networkHistoryPage.historyState = 3;
                CloudConnector cloudConnector = ((Casa) networkHistoryPage.requireActivity()).cloudConnector;
                String bluetoothName = ((Casa) networkHistoryPage.requireActivity()).getBluetoothName();
                TemplateImportCallback templateImportCallback = new TemplateImportCallback(networkHistoryPage, network23, 0);
                cloudConnector.getClass();
                // A network with no id cannot be addressed on the server, so the callback gets
                // code 1 with no data and nothing is sent.
                if (network23 != null && network23.id != null) {
                    JSONObject jSONObject2 = new JSONObject();
                    try {
                        // A blank Bluetooth name goes through orDefault with "?" before it is
                        // placed in the deviceName field.
                        if (UiUtils.isBlank(bluetoothName)) {
                            bluetoothName = UiUtils.orDefault(bluetoothName, "?");
                        }
                        jSONObject2.put("deviceName", bluetoothName);
                        jSONObject2.put("description", strQ04);
                        jSONObject2.put("clientInfo", cloudConnector.casa.getUserAgent());
                    } catch (JSONException e5) {
                        DeviceLog.error("backupNetworkHistory " + e5, e5);
                    }
                    // Builds the path network/<id>/history and POSTs the description with the
                    // network's own session. TemplateImportCallback gets the reply.
                    String path = StringFormat.build(new StringBuilder("network/"), network23.id, "/history");
                    cloudConnector.request(path, ErrorLog.concat("backupNetworkHistory ", path, ": "), network23.session, true, "POST", jSONObject2, 2, templateImportCallback);
                } else {
                    templateImportCallback.onResult(1, null);
                }
                networkHistoryPage.onRefresh();
                return;
            case 11:
                ((NetworkListPage) this.owner).removeNetworkCell((View) this.payload);
                return;
            case 12:
                NetworkSettingsPage networkSettingsPage = (NetworkSettingsPage) this.owner;
                // Marked changed before saveIfChanged, so the save always runs for a pick.
                networkSettingsPage.settingsChanged = true;
                TimeZone timeZone = (TimeZone) this.payload;
                networkSettingsPage.netTimeZone = timeZone;
                // A null payload leaves netTimeZone null but shows the device's default zone name
                // in the text field.
                if (timeZone != null) {
                    networkSettingsPage.timeZoneText.setText(timeZone.getDisplayName());
                } else {
                    networkSettingsPage.timeZoneText.setText(TimeZone.getDefault().getDisplayName());
                }
                networkSettingsPage.saveIfChanged();
                return;
            case 13:
                NearestDevicePage nearestDevicePage = (NearestDevicePage) this.payload;
                nearestDevicePage.getClass();
                String strQ05 = UiUtils.getText((TextInputEditText) this.owner);
                // Empty text does nothing. Otherwise the first group in the list with exactly that
                // name is selected and the list redrawn with false. A new group is created only
                // when the loop runs out of names.
                if (UiUtils.hasText(strQ05)) {
                    ArrayList<Cell> arrayList = nearestDevicePage.networkUnits;
                    Iterator<Cell> it = arrayList.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            Cell next = it.next();
                            if (Objects.equals(next.name, strQ05)) {
                                nearestDevicePage.selectedUnit = next;
                                break;
                            }
                        } else {
                            // No group with this name yet: create one
                            nearestDevicePage.selectedUnit = new Cell(nearestDevicePage.network, CellType.CellTypeGroup);
                            nearestDevicePage.selectedUnit.setName(strQ05);
                            arrayList.add(nearestDevicePage.selectedUnit);
                            // The new group is inserted, then the whole list is re-sorted with
                            // comparator mode 9, and the redraw is called with true.
                            Collections.sort(arrayList, new CommandComparator(9));
                            nearestDevicePage.updateUnitList(nearestDevicePage.getView(), true);
                            return;
                        }
                    }
                    nearestDevicePage.updateUnitList(nearestDevicePage.getView(), false);
                    return;
                }
                return;
            case 14:
                ((CircadianProfilePage) this.owner).deleteProfile((CircadianProfile) this.payload, true);
                return;
            case 15:
                SettingsPage settingsPage = (SettingsPage) this.owner;
                settingsPage.getClass();
                String email = (String) this.payload;
                // A malformed address shows a short toast and sends nothing.
                if (UiUtils.isValidEmail(email)) {
                    Locale locale = Locale.US;
                    String message = ErrorLog.concat("Please delete my email address, ", email, ", from all networks it is associated.");
                    JSONObject jSONObject3 = new JSONObject();
                    try {
                        // The request carries the app's vendor enum name as variant, the address,
                        // a fixed message text and a title. It is sent as dispatcher task 18 once
                        // the cloud is connected.
                        jSONObject3.put("variant", ((Casa) settingsPage.requireActivity()).appMode.vendor.name());
                        jSONObject3.put("email", email);
                        jSONObject3.put("message", message);
                        jSONObject3.put("title", "Remove account from the system");
                    } catch (JSONException e6) {
                        DeviceLog.error(settingsPage + "request access remove " + e6, e6);
                    }
                    CloudConnector cloudConnector2 = ((Casa) settingsPage.requireActivity()).cloudConnector;
                    UiResultHandler uiResultHandler2 = new UiResultHandler(settingsPage, 1);
                    cloudConnector2.getClass();
                    cloudConnector2.executeWhenConnected(new TaskDispatcher(cloudConnector2, jSONObject3, uiResultHandler2, 18));
                    return;
                }
                Toast.makeText((Casa) settingsPage.requireActivity(), 2131821061, Toast.LENGTH_SHORT).show();
                return;
            case 16:
                SettingsPage settingsPage2 = (SettingsPage) this.payload;
                settingsPage2.getClass();
                DeviceLog.info("enterDiagnosticId: " + which);
                // Only the neutral button loads. Other buttons just log which one was pressed.
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    String strQ06 = UiUtils.getText((TextInputEditText) this.owner);
                    int iF1 = UiUtils.parseInt(strQ06, 10);
                    DeviceLog.info("id=" + strQ06 + " idi=" + iF1);
                    CloudConnector cloudConnector3 = ((Casa) settingsPage2.requireActivity()).cloudConnector;
                    UiResultHandler uiResultHandler = new UiResultHandler(settingsPage2, 0);
                    // requestInFlight is set before the request. The typed text is parsed in base
                    // 10, and the result builds the path feedback/<id>, which is fetched with GET
                    // under the admin session.
                    cloudConnector3.requestInFlight = true;
                    String diagnosticPath = AddressFormat.concat("feedback/", iF1);
                    cloudConnector3.request(diagnosticPath, ErrorLog.concat("loadDiagnostic ", diagnosticPath, ": "), cloudConnector3.domain.adminSession, false, "GET", null, 2, uiResultHandler);
                    return;
                }
                return;
            case 17:
                SiteEditFragment siteEditFragment = (SiteEditFragment) this.payload;
                siteEditFragment.getClass();
                String strQ07 = UiUtils.getText((TextInputEditText) this.owner);
                CloudConnector cloudConnector4 = ((Casa) siteEditFragment.requireActivity()).cloudConnector;
                SiteGroup site = siteEditFragment.site;
                IndexedCallback indexedCallback = new IndexedCallback(siteEditFragment, 1);
                // The action runs only when a site is loaded, a user is signed in and the text is
                // not null. Every other case falls through to the failure result with code 1 and
                // no data.
                if (site != null) {
                    if (cloudConnector4.domain.user != null && strQ07 != null) {
                        cloudConnector4.executeWhenConnected(new ActionCallback(cloudConnector4, site, strQ07, indexedCallback, 3));
                        return;
                    }
                } else {
                    cloudConnector4.getClass();
                }
                indexedCallback.onResult(1, null);
                return;
            case 18:
                // A null payload becomes an empty string before it is set, so the field is cleared
                // instead of left as it was.
                String strK02 = UiUtils.orDefault((String) this.payload, "");
                ((EditText) this.owner).setText(strK02);
                return;
            case 19:
                SitePrivilegesPage sitePrivilegesPage = (SitePrivilegesPage) this.payload;
                sitePrivilegesPage.getClass();
                String strQ08 = UiUtils.getText((TextInputEditText) this.owner);
                // Empty input leaves the dialog state unchanged and does nothing else.
                if (!TextUtils.isEmpty(strQ08)) {
                    UiUtils.dialogOpen = false;
                    DeviceLog.info(sitePrivilegesPage + " email of user " + strQ08);
                    CallbackAdapter callbackAdapter = new CallbackAdapter(sitePrivilegesPage, 0, strQ08);
                    TaskDispatcher taskDispatcher = new TaskDispatcher(sitePrivilegesPage, strQ08, callbackAdapter, 14);
                    Network2 network24 = sitePrivilegesPage.network;
                    // The task runs once the network has its site keys. With no network, it runs
                    // at once and is given null.
                    if (network24 != null) {
                        network24.ensureSiteKeys(taskDispatcher);
                        return;
                    } else {
                        taskDispatcher.onNodeChanged(network24);
                        return;
                    }
                }
                return;
            case 20:
                UI pageFactory = (UI) this.owner;
                ConfigPage homeFragment = pageFactory.scannerFragment;
                Casa casa = pageFactory.casa;
                View view = new View(casa);
                Network2 network25 = (Network2) this.payload;
                // When the network still needs an upgrade, that prompt is shown instead and no
                // firmware page opens.
                if (UI.showNetworkUpgradeIfNeeded(casa, network25, homeFragment, view, 11)) {
                    return;
                }
                ArrayList arrayListH = network25.controller.getSortedDevices();
                // With no devices on the controller there is nothing to update, so the press does
                // nothing.
                if (arrayListH == null || arrayListH.isEmpty()) {
                    return;
                }
                // Only the first device of the sorted list is used, and its updater is built at
                // that device's current firmware grade with both flags false.
                Device device2 = (Device) arrayListH.get(0);
                FirmwareUpdater warningAction = new FirmwareUpdater(device2, null, device2.getFirmwareGrade(), false, false);
                ConfigPage homeFragment2 = pageFactory.scannerFragment;
                View view2 = new View(casa);
                // The update page opens in a 320 by 440 rect. Page and updater are then linked
                // both ways, so either can reach the other.
                Rect rect = BaseScreenFragment.rectOf(320, 440);
                UpdatePage firmwareUpdatePage2 = (UpdatePage) UI.openPage(pageFactory.casa, "UpdatePage", UpdatePage.class, true, true, homeFragment2, view2, rect);
                firmwareUpdatePage2.updateState = warningAction;
                warningAction.page = firmwareUpdatePage2;
                return;
            case 21:
                String str4 = UI.lastNetworkName;
                UI pageFactory2 = (UI) this.owner;
                pageFactory2.getClass();
                // The payload JSON is handed to CallbackAdapter mode 3, which runs only once the
                // cloud is connected.
                pageFactory2.cloudConnector.executeWhenConnected(new CallbackAdapter(pageFactory2, 3, (JSONObject) this.payload));
                return;
            case 22:
                CellListFragment cellListFragment = (CellListFragment) this.payload;
                cellListFragment.getClass();
                String groupName = UiUtils.getText((TextInputEditText) this.owner);
                // Cleared even when nothing is selected or no network is loaded. In those cases
                // only the mode check at the end runs.
                UiUtils.dialogOpen = false;
                ArrayList arrayListChildList = cellListFragment.selectedCells;
                if (!arrayListChildList.isEmpty() && cellListFragment.network != null) {
                    Cell cell3 = (Cell) arrayListChildList.get(0);
                    // The new group goes under the first selected cell's parent. If that parent is
                    // itself a group, it goes one level higher, since groups are not nested here.
                    Cell cell4 = cell3.parent;
                    if (cell4.cellType == CellType.CellTypeGroup) {
                        cell4 = cell4.parent;
                    }
                    Cell cell5 = new Cell(cell3.network, CellType.CellTypeGroup);
                    // The group takes the first cell's slot. When that cell sits inside a group,
                    // it takes the parent group's slot instead.
                    cell5.setIndex(cell3.parent.cellType != CellType.CellTypeGroup ? cell3.position : cell3.parent.position, true);
                    cell3.removeFromParent(true);
                    int position = 0;
                    cell3.setIndex(0, true);
                    cell5.addChild(cell3, true);
                    // The other selected cells follow in selection order with indices 1, 2 and so
                    // on. For example, with [A, B, C] selected, A gets 0, B 1 and C 2 inside the
                    // new group, and A is skipped in this loop.
                    Iterator it2 = arrayListChildList.iterator();
                    int childIndex = 0;
                    while (it2.hasNext()) {
                        Cell child = (Cell) it2.next();
                        if (child != cell3) {
                            childIndex++;
                            child.removeFromParent(true);
                            child.setIndex(childIndex, true);
                            cell5.addChild(child, true);
                        }
                    }
                    // A blank name falls back to a string resource from the app.
                    if (!UiUtils.hasText(groupName)) {
                        groupName = UiUtils.getString((Casa) cellListFragment.requireActivity(), 2131821516);
                    }
                    cell5.setName(groupName);
                    cell4.addChild(cell5, true);
                    // Renumber the siblings after inserting the new group
                    Iterator it3 = cell4.childList().iterator();
                    while (it3.hasNext()) {
                        Cell cell6 = (Cell) it3.next();
                        if (cell6 == cell5 && cell6.position != position && cell2 != null) {
                            cell2.setIndex(position, true);
                            position++;
                            continue;
                        }
                        if (cell6.position != position) {
                            cell6.setIndex(position, true);
                        }
                        position++;
                        cell2 = cell6;
                    }
                }
                // In mode 5 the same mode is set again, so the list is redrawn after the
                // regrouping. Other modes leave the view as it is.
                if (cellListFragment.mode == 5) {
                    cellListFragment.setMode(5);
                    return;
                }
                return;
            case 23:
                ((DaliGateway) this.owner).setDt1Enabled(true);
                ((ToggleButton) this.payload).setChecked(true);
                return;
            case 24:
                String strK03 = UiUtils.orDefault((String) this.payload, "");
                ((TextInputEditText) this.owner).setText(strK03);
                return;
            case 25:
                LampPage lampPage = (LampPage) this.owner;
                lampPage.getClass();
                Device device3 = (Device) this.payload;
                // Same admin rule as the network page unpair: without the admin role on the
                // device's network, only the disabled-unpair dialog is shown.
                if (device3.getNetwork() != null && !device3.getNetwork().hasRole(app.model.KeyRole.RoleAdmin)) {
                    CasaSettingsPage.showUnpairDisabledDialog((Casa) lampPage.requireActivity());
                    return;
                }
                View viewInflate = ((Casa) lampPage.requireActivity()).getLayoutInflater().inflate(2131492936, null);
                // Shows a progress dialog with its own inflated layout and the tag
                // "AdminUnpairDo". The dialog is passed to ResultHandler mode 16, which receives
                // the fixture status result.
                ShapedDialogBuilder shapedDialogBuilderD = UiUtils.createDialog((Casa) lampPage.requireActivity(), -1, "Unpairing", -1, "Connecting to device and cloud...", -1, null, 2131820638, null);
                shapedDialogBuilderD.setView(viewInflate);
                SoftInputDialogFragment softInputDialogFragmentW0 = UiUtils.showDialog((Casa) lampPage.requireActivity(), "AdminUnpairDo", shapedDialogBuilderD, false);
                BluetoothConnector bluetoothConnector3 = lampPage.bluetoothConnector;
                app.bluetooth.gatt.ResultHandler resultHandler = new app.bluetooth.gatt.ResultHandler(lampPage, 16, softInputDialogFragmentW0);
                bluetoothConnector3.getClass();
                BluetoothConnector.requestFixtureStatus(device3, resultHandler);
                return;
            case 26:
                UserEditPage userEditPage = (UserEditPage) this.payload;
                userEditPage.getClass();
                String strQ010 = UiUtils.getText((TextInputEditText) this.owner);
                CloudConnector cloudConnector5 = ((Casa) userEditPage.requireActivity()).cloudConnector;
                UserAccount userAccount = userEditPage.user;
                ResultHandler resultHandler2 = new ResultHandler(userEditPage, 4);
                cloudConnector5.getClass();
                // The call is sent once the cloud is connected, and only with both a user and
                // non-null text. Otherwise ResultHandler gets code 1 with no data at once.
                if (userAccount != null && strQ010 != null) {
                    cloudConnector5.executeWhenConnected(new ActionCallback(cloudConnector5, userAccount, strQ010, resultHandler2, 2));
                    return;
                } else {
                    resultHandler2.onResult(1, null);
                    return;
                }
            case 27:
                CloudConnector cloudConnector6 = (CloudConnector) this.owner;
                // Clears the in-flight mark and the dialog flag before queuing the confirm
                // callback, which runs once the cloud is connected.
                cloudConnector6.requestInFlight = false;
                UiUtils.dialogOpen = false;
                cloudConnector6.executeWhenConnected((ConfirmCallback) this.payload);
                return;
            case 28:
                CloudConnector cloudConnector7 = (CloudConnector) this.payload;
                cloudConnector7.getClass();
                String strQ011 = UiUtils.getText((TextInputEditText) this.owner);
                // The typed server goes into slot 2 with the flag true before the restart, so the
                // new value is in place when the app starts again.
                cloudConnector7.setServer(2, strQ011, true);
                cloudConnector7.casa.restartApp();
                return;
            default:
                // Reached by every kind without a case of its own: it marks the connector as
                // disconnected, clears the dialog flag and lets ensureNetwork run the confirm
                // callback.
                RigadoConnector rigadoConnector = (RigadoConnector) this.owner;
                rigadoConnector.connected = false;
                UiUtils.dialogOpen = false;
                rigadoConnector.ensureNetwork((ConfirmCallback) this.payload);
                return;
        }
    }
}
