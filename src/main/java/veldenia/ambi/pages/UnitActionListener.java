/*
 * Click handler for device rows and device menu items on a NetworkPage, where the action code
 * fixed at construction picks one of thirteen branches. These cover ignoring a device, firmware
 * update dialogs, the info, diagnostics, appearance and unpair pages, an admin-unpair
 * confirmation, an identify blink, the admin device menu and a Bluetooth admin unpair. Most
 * branches read the page's controller, network and parent screen and the activity's Domain. They
 * open pages with UI.openPage and fill in their fields afterwards. Action 0 queues its controller
 * work on the ConnectionState's scheduled executor.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.view.View;

import net.torranor.NetworkSettings;
import app.device.Device;
import app.ui.handlers.ResultForwarder;
import app.ui.handlers.ConnectionState;
import app.ui.handlers.ActionCallback;
import app.ui.handlers.ListUpdateListener;
import app.log.DialogClickListener;
import app.model.ControllerSettings;
import app.model.FirmwareGrade;
import app.model.KeyRole;
import app.model.MacAddress;
import app.model.Unit;
import app.dispatch2.ActionTask;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.concurrent.ScheduledExecutorService;

public final class UnitActionListener implements View.OnClickListener {
    public final int action;
    public final NetworkPage page;
    public final Device unit;

    public UnitActionListener(NetworkPage page, Device unit, int action) {
        this.action = action;
        this.page = page;
        this.unit = unit;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        boolean visible;
        boolean showFlickUnpair;
        boolean showUnpair;
        switch (this.action) {
            // Action 0 ignores the device: its address is added as a long while holding the set's
            // own lock, then saved and announced with event 36. A null device, one without an
            // address or one already ignored skips all three steps.
            case 0:
                NetworkPage networkPage = this.page;
                Device device = this.unit;
                Domain ignoreDomain = ((Casa) networkPage.requireActivity()).domain;
                ignoreDomain.getClass();
                if (device != null && device.getAddress2() != null && !ignoreDomain.isUnitIgnored(device)) {
                    synchronized (ignoreDomain.ignoredAddresses) {
                        ignoreDomain.ignoredAddresses.add(device.getAddress2().toLong());
                    }
                    ignoreDomain.saveIgnoredAddresses();
                    ignoreDomain.postEvent(36, device);
                }
                NetworkSettings controller = networkPage.mController;
                controller.getClass();
                // The refresh task is queued on the controller's executor even when nothing was
                // added, so it runs on every click.
                ListUpdateListener refreshTask = new ListUpdateListener(controller, 1);
                ConnectionState connectionState0 = (ConnectionState) controller.target;
                ((ScheduledExecutorService) connectionState0.resultHandler).execute(new ActionTask(connectionState0, 2, refreshTask));
                return;
            // Action 1 offers the other firmware grade: an Extended device gets the Regular
            // dialog, and any other grade gets Extended.
            case 1:
                NetworkPage networkPage2 = this.page;
                networkPage2.getClass();
                Device device2 = this.unit;
                FirmwareGrade grade = device2.getFirmwareGrade();
                FirmwareGrade grade2 = FirmwareGrade.FirmwareGradeExtended;
                if (grade == grade2) {
                    grade2 = FirmwareGrade.FirmwareGradeRegular;
                }
                networkPage2.showUpdateDialog((Casa) networkPage2.requireActivity(), v, device2, null, grade2, false, false);
                return;
            // Action 2: a device without a Unit opens the basic info page; one with a Unit opens
            // the diagnostics page, which is set up from the Unit's own device and then given the
            // Unit and its name.
            case 2:
                NetworkPage networkPage3 = this.page;
                networkPage3.getClass();
                Device device3 = this.unit;
                Unit unitByDevice = device3.getUnit();
                if (unitByDevice == null) {
                    ((UnitInfoPage) UI.openPage((Casa) networkPage3.requireActivity(), "InfoPage", UnitInfoPage.class, true, true, networkPage3.parentScreen, null, null)).init((Casa) networkPage3.requireActivity(), device3);
                    return;
                }
                DaliScanPage diagnosticsPage = (DaliScanPage) UI.openPage((Casa) networkPage3.requireActivity(), "DiagnosticsPage", DaliScanPage.class, true, true, networkPage3.parentScreen, null, null);
                Casa casa = (Casa) networkPage3.requireActivity();
                diagnosticsPage.getClass();
                diagnosticsPage.init(casa, unitByDevice.getDevice());
                diagnosticsPage.unit = unitByDevice;
                diagnosticsPage.deviceName = unitByDevice.name();
                return;
            // Action 3 asks for confirmation before an administrative unpair; the confirm button's
            // listener, kind 8, does the work, and a null device shows nothing.
            case 3:
                CasaListPage listPage = this.page;
                listPage.getClass();
                Device unpairDevice = this.unit;
                if (unpairDevice != null) {
                    listPage.createAlertDialog("Administrative unpair", "Perform administrative unpair using your admin account?\n\nInternet connection is required and operation will be recorded to cloud.", 2131820677, new DialogClickListener(listPage, 8, unpairDevice), 2131820638);
                    return;
                }
                return;
            case 4:
                NetworkPage networkPage4 = this.page;
                Casa casa2 = (Casa) networkPage4.requireActivity();
                Network2 network = networkPage4.network;
                Device device4 = this.unit;
                // Only admins outside demo mode may run the device menu actions
                if (device4 == null || networkPage4.mController == null || network == null || !network.hasRole(KeyRole.RoleAdmin)) {
                    return;
                }
                Network2 currentNetwork = networkPage4.network;
                // Demo networks fall through to the final return without any action.
                if (currentNetwork == null || !currentNetwork.isDemo()) {
                    NetworkSettings controller4 = networkPage4.mController;
                    DeviceMenuHandler deviceMenuHandler = new DeviceMenuHandler(networkPage4, casa2, v, 0);
                    ((ConnectionState) controller4.target).getClass();
                    if (network != null) {
                        // Networks whose mode ordinal is 4 or 5 take menu action 1 for any device
                        // that does not use long range, before the compatibility check.
                        int ordinal = network.mode.ordinal();
                        if ((ordinal == 4 || ordinal == 5) && !device4.usesLongRange()) {
                            deviceMenuHandler.handleMenuAction(1, device4, network);
                            return;
                        }
                    }
                    // checkNetworkCompatibility is evaluated up to twice; result 2 maps to menu
                    // action 5, and any result other than 2 or 3 maps to action 4.
                    if (device4.checkNetworkCompatibility(network) != 3) {
                        if (device4.checkNetworkCompatibility(network) == 2) {
                            deviceMenuHandler.handleMenuAction(5, device4, network);
                            return;
                        } else {
                            deviceMenuHandler.handleMenuAction(4, device4, network);
                            return;
                        }
                    }
                    // For compatibility 3, a reachable device that can join is connected directly;
                    // otherwise menu action 6 is shown.
                    if (device4.isReachable() && device4.canJoinNetwork()) {
                        NetworkPage.connectToDevice(networkPage4, device4, true);
                        return;
                    } else {
                        deviceMenuHandler.handleMenuAction(6, device4, network);
                        return;
                    }
                }
                return;
            // Actions 5 and 6 both forward the click to onDeviceClicked with the page's current
            // network.
            case 5:
                NetworkPage networkPage5 = this.page;
                networkPage5.onDeviceClicked((Casa) networkPage5.requireActivity(), v, this.unit, networkPage5.network);
                return;
            case 6:
                NetworkPage networkPage6 = this.page;
                networkPage6.onDeviceClicked((Casa) networkPage6.requireActivity(), v, this.unit, networkPage6.network);
                return;
            // Action 7 identifies the device. For an admin on the device's network whose unit has
            // a control, the control is first set to (byte) -1, all bits set. The blinker starts
            // in every case, even when the unit or network is missing.
            case 7:
                NetworkPage networkPage7 = this.page;
                networkPage7.getClass();
                Device device5 = this.unit;
                Unit unitByDevice2 = device5.getUnit();
                if (unitByDevice2 != null && unitByDevice2.getControl() != null && device5.getNetwork() != null) {
                    Network2 network2 = device5.getNetwork();
                    network2.getClass();
                    if (network2.hasRole(KeyRole.RoleAdmin)) {
                        unitByDevice2.getControl().setValue((byte) -1);
                    }
                }
                new IdentifyBlinker((Casa) networkPage7.requireActivity(), device5).start();
                return;
            // Actions 8 to 10 show the update dialog for the device's current grade and differ
            // only in the two flags: 8 passes neither, 9 the first and 10 the second.
            case 8:
                NetworkPage networkPage8 = this.page;
                networkPage8.showUpdateDialog((Casa) networkPage8.requireActivity(), v, this.unit, null, this.unit.getFirmwareGrade(), false, false);
                return;
            case 9:
                NetworkPage networkPage9 = this.page;
                networkPage9.showUpdateDialog((Casa) networkPage9.requireActivity(), v, this.unit, null, this.unit.getFirmwareGrade(), true, false);
                return;
            case 10:
                NetworkPage networkPage10 = this.page;
                networkPage10.showUpdateDialog((Casa) networkPage10.requireActivity(), v, this.unit, null, this.unit.getFirmwareGrade(), false, true);
                return;
            // Action 11 opens the appearance picker listing the fixture's appearances; the
            // ItemActionHandler receives the choice together with the clicked view and the device.
            case 11:
                NetworkPage networkPage11 = this.page;
                ItemListFragment itemListFragment = (ItemListFragment) UI.openPage((Casa) networkPage11.requireActivity(), "AppearanceSelectionPage", ItemListFragment.class, true, true, networkPage11.parentScreen, null, null);
                Domain domain = ((Casa) networkPage11.requireActivity()).domain;
                Device device6 = this.unit;
                itemListFragment.setItems(domain, null, 2131821071, device6.getFixture().getAppearances(), new ItemActionHandler(networkPage11, v, device6), true);
                return;
            // The default action unpairs. Without a network the user counts as non-admin, with
            // flick unpair allowed and admin unpair not allowed, so the flow ends on the unpair
            // page.
            default:
                NetworkPage networkPage12 = this.page;
                Device unit = this.unit;
                if (unit == null) {
                    networkPage12.getClass();
                    return;
                }
                NetworkSettings controller12 = networkPage12.mController;
                controller12.getClass();
                Network2 network3 = unit.getNetwork();
                if (network3 != null) {
                    ControllerSettings controllerSettings = network3.securityOptionsOrDefault();
                    visible = network3.hasRole(KeyRole.RoleAdmin);
                    showFlickUnpair = controllerSettings.allowFlickUnpair;
                    showUnpair = controllerSettings.allowAdminUnpair;
                } else {
                    visible = false;
                    showFlickUnpair = true;
                    showUnpair = false;
                }
                // Admins with admin unpair enabled take the Bluetooth path, and admins whose
                // settings disallow flick unpair see the disabled dialog. Everyone else,
                // non-admins included whatever the flags say, gets the unpair page.
                if (visible && showUnpair) {
                    UiUtils.showSetup = false;
                    NetworkSettings controller13 = networkPage12.mController;
                    Unit unit2 = networkPage12.mNetwork;
                    controller13.getClass();
                    ActionCallback unpairCallback = new ActionCallback(controller13, unit2, 0);
                    ConnectionState connectionState = (ConnectionState) controller13.target;
                    BluetoothConnector bluetoothConnector = (BluetoothConnector) connectionState.bluetooth;
                    // Without a Bluetooth connector, or while another address is already pending,
                    // the callback reports failure at once and no connection is attempted.
                    if (bluetoothConnector == null) {
                        unpairCallback.onDone(false);
                    } else if (((MacAddress) connectionState.pendingItems) != null) {
                        unpairCallback.onDone(false);
                    } else {
                        // The address is recorded as pending and the connector is marked
                        // connecting before the refresh starts, so a second unpair in the meantime
                        // fails through the check above.
                        connectionState.pendingItems = unit.getAddress2();
                        bluetoothConnector.connecting = true;
                        // The unpaired unit leaves its network on success, as from its own page.
                        Unit unpairedUnit = unit.getUnit();
                        BluetoothConnector.refreshDevice(unit, new ResultForwarder(connectionState, success -> { if (success && unpairedUnit != null) unpairedUnit.delete(); unpairCallback.onDone(success); }, 0));
                    }
                    // send is called for the page's mNetwork on every path through this branch,
                    // whether or not the Bluetooth refresh started.
                    controller13.send(unit2);
                    return;
                } else if (visible && !showFlickUnpair) {
                    CasaSettingsPage.showUnpairDisabledDialog((Casa) networkPage12.requireActivity());
                    return;
                } else {
                    // The unpair page opens as a 320 by 440 popup anchored on the clicked view,
                    // and it receives the domain and device after it is created.
                    UnpairPage pairingFragment = (UnpairPage) UI.openPage((Casa) networkPage12.requireActivity(), "unpairPage", UnpairPage.class, true, true, networkPage12, v, BaseScreenFragment.rectOf(320, 440));
                    Domain domain2 = ((Casa) networkPage12.requireActivity()).domain;
                    Casa casa3 = (Casa) networkPage12.requireActivity();
                    pairingFragment.domain = domain2;
                    pairingFragment.device = unit;
                    return;
                }
        }
    }
}
