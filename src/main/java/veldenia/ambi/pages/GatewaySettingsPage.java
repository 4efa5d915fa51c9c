/*
 * Builds the settings page for one gateway controller as a list of items, and lets
 * ControlTypes.getKind(listMode) pick the toolbar action, the status text and the list layout.
 * onStart calls reconnect, which chooses a lookup key, sets listMode to 5 when a key exists, asks
 * the activity's connector for gateways and then refreshes. onRefresh reads the shared
 * ControllerStatus in network to fill the status, metrics, connectivity and action rows. Toolbar
 * taps reach onClick by view tag, and "done" first passes through confirmThenRun's password step
 * on closed or protected networks. configureRigado copies gatewayState's credentials into the
 * controller, sets the gateway token and name, notifies listeners and exports.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;

import app.ui2.HostActivity;
import veldenia.ambi.R;
import veldenia.ambi.gateway.cloud.RigadoConnector;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.EmptyListItem;
import veldenia.ambi.ui.base.items.SettingItem;
import veldenia.ambi.util.UiUtils;
import types.ControlTypes;
import app.actions.MappingFunction;
import app.bluetooth.gatt.ResultHandler;
import errors.ErrorLog;
import app.model.KeyRole;
import app.model.NetworkRenameListener;
import app.model.KeyEntry;
import app.model.KeyStore;
import app.model.ControllerStatus;
import app.model.FirmwareGrade;
import app.model.FirstNetworkSupplier;
import app.model.NetworkInterface;
import app.model.NetworkType;
import filters.NodeFilter;
import app.log.DisplayUtils;

import com.google.android.gms.internal.measurement.H1_2;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * gatewayState, inherited from GatewayBasePage, is the Network2 that supplies the credentials,
 * name, role and token used throughout this page.
 */
public class GatewaySettingsPage extends GatewayBasePage {
    public static final int DEFAULT_MODE;
    /**
     * getNetworkName returns this when the controller serial is empty, and reconnect uses it as
     * the lookup key when the gateway token does not match.
     */
    public String fallbackName;
    /**
     * Raw mode value that is never compared directly. Each decision goes through
     * ControlTypes.getKind(listMode), so the kind, not the number, picks the layout. reconnect
     * sets it to 5 before a lookup.
     */
    public int listMode = 4;
    /**
     * onRefresh dereferences version, interfaces and serial on this without checks, so it must be
     * set before the first refresh or click.
     */
    public ControllerStatus network;

    static {
        DEFAULT_MODE = 0;
    }

    /**
     * Sets a fixed unknown-network title, then adds one trailing action by kind: kind 0 adds a
     * delete icon tagged "trash", kind 1 an edit label tagged "edit", kind 2 a done label tagged
     * "done", and any other kind adds nothing. These tags are what onClick matches on. Nothing
     * happens when obtainToolbarController returns null.
     */
    @Override
    public final void loadData() {
        PageActionBar actionBar = obtainToolbarController();
        if (actionBar != null) {
            actionBar.setTitle(UiUtils.getString((Casa) requireActivity(), R.string.st_unknown_network));
            int kind = ControlTypes.getKind(this.listMode);
            if (kind != 0) {
                if (kind != 1) {
                    if (kind == 2) {
                        actionBar.showTrailingText(UiUtils.getString((Casa) requireActivity(), R.string.cd_done), "done", null, this, Boolean.TRUE);
                        return;
                    }
                    return;
                }
                actionBar.showTrailingText(UiUtils.getString((Casa) requireActivity(), R.string.cd_edit), "edit", null, this, Boolean.TRUE);
                return;
            }
            actionBar.showTrailingText("", "trash", UiUtils.getDrawable(((Casa) requireActivity()).getResources(), R.drawable.ic_delete), this, Boolean.TRUE);
        }
    }

    /**
     * Rebuilds the whole list for the current kind and hands it to submitItems in one call. Kinds
     * 0 and 2 share the full layout, kind 1 shows only status rows plus a reset action, kind 3 a
     * single empty-state item and kind 4 a progress item. Any other kind submits nothing and
     * leaves the previous list in place.
     */
    @Override
    public final void onRefresh() {
        LinkedList linkedList = new LinkedList();
        LightingColorFilter filter;
        switch (ControlTypes.getKind(this.listMode)) {
            case 0:
            case 2:
                linkedList.add(newHeaderItem(R.string.snz_header_status));
                String statusText = getStatusText(this.listMode);
                // One color filter is shared by every icon row in this layout.
                filter = DisplayUtils.getColorFilter();
                linkedList.add(new SettingItem(filter, Integer.valueOf(R.drawable.ic_gateway), null, DisplayUtils.isStandard(), null, false, UiUtils.getString((Casa) requireActivity(), R.string.network_settings_gateway_name_label), -1, statusText, 1.0f, null));
                linkedList.add(new SettingItem(filter, Integer.valueOf(R.drawable.ic_category), null, DisplayUtils.isStandard(), null, false, UiUtils.getString((Casa) requireActivity(), R.string.snz_logged_in_network_name), -1, getNetworkName(), 1.0f, null));
                linkedList.add(new SettingItem(filter, Integer.valueOf(R.drawable.ic_firmware), null, DisplayUtils.isStandard(), null, false, UiUtils.getString((Casa) requireActivity(), R.string.snz_firmware_version), -1, !this.network.version.isEmpty() ? this.network.version : UiUtils.getString((Casa) requireActivity(), R.string.ups_version_unknown), 1.0f, null));
                // The metrics section appears only when the controller reported metrics.
                if (this.network.metrics != null) {
                    linkedList.add(newHeaderItem(R.string.network_settings_metrics_header));
                    // The percent is rounded up to a whole number before the int conversion, so
                    // 41.2 shows as 42. intValueExact throws if the result does not fit an int.
                    linkedList.add(new SettingItem(null, null, null, false, null, false, UiUtils.getString((Casa) requireActivity(), R.string.network_settings_metrics_units), -1, UiUtils.getFormattedString((Casa) requireActivity(), R.string.discovery_gatway_ou_percent, Integer.valueOf(this.network.metrics.percent.setScale(0, RoundingMode.UP).intValueExact())), 1.0f, null));
                    // Storage percent divides used by capacity to two decimals, rounding up, then
                    // multiplies by 100: 300 of 700 gives 0.4286, then 0.43, then 43. capacity
                    // must be non-zero, since BigDecimal.divide throws ArithmeticException on a
                    // zero divisor.
                    linkedList.add(new SettingItem(null, null, null, false, null, false, UiUtils.getString((Casa) requireActivity(), R.string.network_settings_metrics_storage), -1, UiUtils.getFormattedString((Casa) requireActivity(), R.string.discovery_gatway_usage_percent, Formatter.formatFileSize((Casa) requireActivity(), this.network.metrics.usedCapacity), Integer.valueOf(BigDecimal.valueOf(this.network.metrics.usedCapacity).divide(BigDecimal.valueOf(this.network.metrics.capacity), 2, RoundingMode.UP).multiply(new BigDecimal(100)).intValueExact())), 1.0f, null));
                    // Memory uses the same two-decimal round-up over usedMemory and totalMemory,
                    // and totalMemory must likewise be non-zero.
                    linkedList.add(new SettingItem(null, null, null, false, null, false, UiUtils.getString((Casa) requireActivity(), R.string.network_settings_metrics_memory), -1, UiUtils.getFormattedString((Casa) requireActivity(), 2131822067, Formatter.formatFileSize((Casa) requireActivity(), this.network.metrics.usedMemory), Integer.valueOf(BigDecimal.valueOf(this.network.metrics.usedMemory).divide(BigDecimal.valueOf(this.network.metrics.totalMemory), 2, RoundingMode.UP).multiply(new BigDecimal(100)).intValueExact())), 1.0f, null));
                }
                linkedList.add(newHeaderItem(R.string.network_settings_connectivity_header));
                // Takes the first interface accepted by NodeFilter(15). When none matches,
                // FirstNetworkSupplier(this.network) supplies the value, and the null check below
                // covers a supplier that yields nothing.
                NetworkInterface networkInterface = (NetworkInterface) this.network.interfaces.stream().filter(new NodeFilter(15)).findFirst().orElseGet(new FirstNetworkSupplier(this.network));
                // Connectivity rows need both a live controller and an interface, and otherwise a
                // single footer text stands in for them.
                if (this.network.alive && networkInterface != null) {
                    String str = networkInterface.ssid;
                    // A null or empty SSID falls back to the interface name.
                    if (TextUtils.isEmpty(str)) {
                        str = networkInterface.name;
                    }
                    linkedList.add(new SettingItem(null, null, null, false, null, false, UiUtils.getString((Casa) requireActivity(), R.string.discovery_available_gateway_label), -1, str, 1.0f, null));
                    linkedList.add(new SettingItem(null, null, null, false, null, false, UiUtils.getString((Casa) requireActivity(), R.string.discovery_available_network_type_label), -1, UiUtils.getString((Casa) requireActivity(), networkInterface.interfaceType.labelResId), 1.0f, null));
                    Integer num = networkInterface.rssi;
                    // Only a negative RSSI is shown as a formatted value, for example -67, while
                    // zero or a positive value shows "-". rssi must be non-null because it is
                    // unboxed here.
                    String formattedString = num.intValue() < 0 ? UiUtils.getFormattedString((Casa) requireActivity(), R.string.discovery_available_signal_strength_label, num) : "-";
                    linkedList.add(new SettingItem(null, null, null, false, null, false, UiUtils.getString((Casa) requireActivity(), R.string.network_item_gateway_signal), -1, formattedString, 1.0f, null));
                } else {
                    linkedList.add(newFooterItem(2131822060));
                }
                linkedList.add(newHeaderItem(R.string.st_section_header_setup));
                // Each setup and diagnostics row carries a SettingsActionHandler whose number
                // selects the action: 3 and 4 here, 5 and 6 below.
                linkedList.add(new SettingItem(filter, Integer.valueOf(R.drawable.ic_visibility), null, DisplayUtils.isStandard(), null, true, UiUtils.getString((Casa) requireActivity(), R.string.change_gateway_action_title), -1, null, 1.0f, new SettingsActionHandler(this, 3)));
                linkedList.add(new SettingItem(filter, Integer.valueOf(R.drawable.ic_merge), null, DisplayUtils.isStandard(), null, true, UiUtils.getString((Casa) requireActivity(), R.string.st_gateway_deinit), -1, null, 1.0f, new SettingsActionHandler(this, 4)));
                linkedList.add(newHeaderItem(R.string.st_header_diagnostics));
                linkedList.add(new SettingItem(filter, Integer.valueOf(R.drawable.ic_bug_report), null, DisplayUtils.isStandard(), null, true, UiUtils.getString((Casa) requireActivity(), R.string.casa_menu_diagnostics), -1, null, 1.0f, new SettingsActionHandler(this, 5)));
                linkedList.add(new SettingItem(filter, Integer.valueOf(R.drawable.ic_support), null, DisplayUtils.isStandard(), null, true, UiUtils.getString((Casa) requireActivity(), R.string.network_setup_contact_support), -1, null, 1.0f, new SettingsActionHandler(this, 6)));
                linkedList.add(CasaListPage.newSectionFooter());
                submitItems(linkedList);
                return;
            // Kind 1 repeats the three status rows without metrics or connectivity. It then offers
            // only the reset action, handled by SettingsActionHandler number 8.
            case 1:
                linkedList.add(newHeaderItem(R.string.snz_header_status));
                filter = DisplayUtils.getColorFilter();
                linkedList.add(new SettingItem(filter, Integer.valueOf(R.drawable.ic_gateway), null, DisplayUtils.isStandard(), null, false, UiUtils.getString((Casa) requireActivity(), R.string.network_settings_gateway_name_label), -1, getStatusText(this.listMode), 1.0f, null));
                linkedList.add(new SettingItem(filter, Integer.valueOf(R.drawable.ic_category), null, DisplayUtils.isStandard(), null, false, UiUtils.getString((Casa) requireActivity(), R.string.snz_logged_in_network_name), -1, getNetworkName(), 1.0f, null));
                linkedList.add(new SettingItem(filter, Integer.valueOf(R.drawable.ic_firmware), null, DisplayUtils.isStandard(), null, false, UiUtils.getString((Casa) requireActivity(), R.string.snz_firmware_version), -1, !this.network.version.isEmpty() ? this.network.version : UiUtils.getString((Casa) requireActivity(), R.string.ups_version_unknown), 1.0f, null));
                linkedList.add(CasaListPage.newSectionFooter());
                linkedList.add(newFooterItem(R.string.network_setup_reset_gateway_help));
                linkedList.add(new SettingItem(null, null, null, false, null, true, UiUtils.getString((Casa) requireActivity(), R.string.network_setup_reset_gateway_action_text), -1, null, 1.0f, new SettingsActionHandler(this, 8)));
                linkedList.add(CasaListPage.newSectionFooter());
                submitItems(linkedList);
                return;
            // Kind 3 replaces the list with one empty-state item built from the large settings
            // graphic, its color, a title, an empty list, an action label and ClickDispatcher(11,
            // this) for that action.
            case 3:
                HostActivity hostActivity = (Casa) requireActivity();
                byte[] bytes = UiUtils.BYTES;
                Drawable drawable = UiUtils.getDrawable(hostActivity.getResources(), R.drawable.roundgraphic_settings_large);
                int color = ((Casa) requireActivity()).getResources().getColor(R.color.ic_settings, null);
                String string = UiUtils.getString((Casa) requireActivity(), R.string.sc_tech_support_title);
                String string2 = UiUtils.getString((Casa) requireActivity(), R.string.network_setup_reset_gateway_action_text);
                ArrayList arrayList = new ArrayList();
                ClickDispatcher clickDispatcher = new ClickDispatcher(11, this);
                submitItems(Collections.singletonList(new EmptyListItem(drawable, color, string, arrayList, string2, clickDispatcher)));
                return;
            // Kind 4 shows only a progress item with an empty label.
            case 4:
                submitItems(newProgressItem(""));
                return;
            default:
                return;
        }
    }

    /**
     * Each start re-runs the gateway lookup, so coming back to the page refreshes its data.
     */
    @Override
    public final void onStart() {
        super.onStart();
        reconnect();
    }

    /**
     * Dispatches toolbar taps by view tag. "done" runs PageTask2 only through confirmThenRun,
     * "trash" opens a delete confirmation naming gatewayState.name, "edit" opens the network-name
     * dialog and "back" hides the loading state.
     */
    @Override
    public final void onClick(View view) {
        if (view.getTag() == "done") {
            confirmThenRun(new PageTask2(this, 1));
        } else if (view.getTag() == "trash") {
            showGatewayMessage(UiUtils.getString((Casa) requireActivity(), R.string.network_gateway_delete_title), UiUtils.getFormattedString((Casa) requireActivity(), R.string.network_gateway_delete_body, this.gatewayState.name), null, new GatewayDialogListener(this, 1));
        } else if (view.getTag() == "edit") {
            showGatewayMessage(UiUtils.getString((Casa) requireActivity(), R.string.lbl_network_name), UiUtils.getString((Casa) requireActivity(), R.string.name_network_name_message), null, new GatewayDialogListener(this, 2));
        } else if (view.getTag() == "back") {
            hideLoading();
        }
    }

    /**
     * Copies gatewayState's identifiers into the controller's app settings, then sets the gateway
     * token and name and exports. The email is copied only for closed networks and the login
     * password for closed or protected ones, and other types get empty strings. A null appSettings
     * skips every field copy, and each null source value becomes "". The device time zone ID is
     * stored only when controllerStatus.time exists. Listeners receive event 31 before onExport,
     * whose ResultCallback3 gets the connector taken from gatewayState's domain.
     */
    public final void configureRigado() {
        RigadoConnector rigadoConnector = this.gatewayState.domain.casa.rigadoConnector;
        Network2 network = this.gatewayState;
        NetworkType networkType = network.type;
        NetworkType closed = NetworkType.NetworkTypeClosed;
        String str = "";
        String string;
        if (networkType == closed) {
            string = network.email;
        } else {
            string = "";
        }
        String password;
        if (networkType != closed && networkType != NetworkType.NetworkTypeProtected) {
            password = "";
        } else {
            password = network.loginPassword;
        }
        ControllerStatus controllerStatus = this.network;
        String str2 = network.uuid;
        H1_2 appSettings = controllerStatus.appSettings;
        if (appSettings != null) {
            appSettings.c = str2 == null ? "" : str2;
        }
        String str3 = network.id;
        if (appSettings != null) {
            appSettings.d = str3 == null ? "" : str3;
        }
        String str4 = network.session;
        if (appSettings != null) {
            appSettings.e = str4 == null ? "" : str4;
        }
        String str5 = network.name;
        if (appSettings != null) {
            appSettings.f = str5 == null ? "" : str5;
        }
        if (appSettings != null) {
            appSettings.g = string == null ? "" : string;
        }
        if (appSettings != null) {
            appSettings.h = password != null ? password : str;
        }
        String id = TimeZone.getDefault().getID();
        if (controllerStatus.time != null) {
            controllerStatus.time.extra = id;
        }
        // The token joins a fixed prefix, the controller model and getNetworkName() with slashes,
        // so model X1 with serial S9 ends in /X1/S9. reconnect later tests this token through
        // matchGatewayToken.
        this.gatewayState.setGatewayToken("Rigado/" + this.network.getModel() + "/" + getNetworkName());
        this.gatewayState.setGatewayName(this.network.getModel());
        network.dispatchToListeners(31, network);
        this.gatewayState.onExport(new ResultCallback3(this, 1, rigadoConnector));
    }

    /**
     * Runs the task at once on networks that are neither closed nor protected. Otherwise it opens
     * a password dialog and hands the task to ResultHandler(this, 12, runnable), which goes to
     * NetworkRenameListener. On that path the task has not run when this method returns.
     */
    public final void confirmThenRun(Runnable runnable) {
        Network2 network = this.gatewayState;
        NetworkType networkType = network.type;
        if (networkType != NetworkType.NetworkTypeClosed && networkType != NetworkType.NetworkTypeProtected) {
            runnable.run();
        } else {
            ResultHandler resultHandler = new ResultHandler(this, 12, runnable);
            String keyName;
            // On extended-firmware networks the prompt names the stored key found by keyId. A
            // missing key store, a keyId of zero or less, or an id with no entry each give an
            // empty name.
            if (network.grade == FirmwareGrade.FirmwareGradeExtended) {
                KeyStore accessKeys = network.keyStore;
                if (accessKeys != null) {
                    int keyId = network.keyId;
                    KeyEntry accessKey;
                    if (keyId > 0) {
                        accessKey = accessKeys.findById(keyId);
                    } else {
                        accessKey = null;
                    }
                    if (accessKey != null) {
                        keyName = accessKey.name;
                    } else {
                        keyName = "";
                    }
                } else {
                    keyName = "";
                }
            } else {
                // Other firmware grades name a role instead: the admin label when the network has
                // the admin role, and the user label otherwise.
                Casa casa = (Casa) requireActivity();
                Network2 currentNetwork = this.gatewayState;
                KeyRole adminRole = KeyRole.RoleAdmin;
                keyName = KeyRole.label(casa, !currentNetwork.hasRole(adminRole) ? KeyRole.RoleUser : adminRole);
            }
            // Inflates the password layout, sets its input hint and passes the text field,
            // gatewayState and its role to NetworkRenameListener.
            View view = ((Casa) requireActivity()).getLayoutInflater().inflate(2131492941, null);
            ((TextInputLayout) view.findViewById(2131297314)).setHint(2131821978);
            TextInputEditText passwordText = (TextInputEditText) view.findViewById(2131297313);
            showGatewayMessage(UiUtils.getFormattedString((Casa) requireActivity(), 2131821656, this.gatewayState.name), UiUtils.getFormattedString((Casa) requireActivity(), 2131821640, keyName), view, new NetworkRenameListener(this.gatewayState, passwordText, false, this.gatewayState.role, 0, resultHandler));
        }
    }

    /**
     * Prefers the controller serial, which must be non-null. An empty serial returns fallbackName,
     * which stays null until it is assigned.
     */
    public final String getNetworkName() {
        if (this.network.serial.isEmpty()) {
            return this.fallbackName;
        }
        return this.network.serial;
    }

    /**
     * Chooses a lookup key for getGateways. The gateway token is used when any gateway matches
     * MappingFunction(23), otherwise fallbackName. With no key, only a refresh is done.
     */
    public final void reconnect() {
        // The session is an access credential, so only its presence is logged.
        ErrorLog.log(new StringBuilder("Network session = "), TextUtils.isEmpty(this.gatewayState.session) ? "none" : "present");
        String str;
        if (this.gatewayState.matchGatewayToken(new MappingFunction(23))) {
            str = this.gatewayState.gatewayToken;
        } else if (!TextUtils.isEmpty(this.fallbackName)) {
            str = this.fallbackName;
        } else {
            str = null;
        }
        if (!TextUtils.isEmpty(str)) {
            if (!TextUtils.isEmpty(str)) {
                // listMode becomes 5 before getGateways is called with SettingsActionHandler(7) as
                // its callback, so the refresh below already renders mode 5.
                this.listMode = 5;
                ((Casa) requireActivity()).rigadoConnector.getGateways(str, new SettingsActionHandler(this, 7));
            }
            refreshIfVisible();
        } else {
            refreshIfVisible();
        }
    }

    /**
     * Opens the barcode page as an AddGatewayPage with this page passed to openPage, then installs
     * SettingsActionHandler(this, 0) as its callbacks right after opening.
     */
    public final void openBarcodePage() {
        UI ui = ((Casa) requireActivity()).ui;
        SettingsActionHandler settingsActionHandler = new SettingsActionHandler(this, 0);
        ((AddGatewayPage) UI.openPage(ui.casa, "GatewayBarcodePage", AddGatewayPage.class, true, true, this, null, null)).callbacks = settingsActionHandler;
    }

    /**
     * Maps the kind of a mode value to a status label: kind 0 is connected, kind 1 is disconnected
     * and any other kind is disabled. onRefresh passes listMode, so kind 2 shows as disabled.
     */
    public final String getStatusText(int i) {
        int kind = ControlTypes.getKind(i);
        if (kind == 0) {
            return UiUtils.getString((Casa) requireActivity(), R.string.network_setup_reset_gateway_status_connected);
        }
        if (kind != 1) {
            return UiUtils.getString((Casa) requireActivity(), R.string.network_setup_reset_gateway_status_disabled);
        }
        return UiUtils.getString((Casa) requireActivity(), R.string.network_settings_gateway_status_disconnected);
    }
}
