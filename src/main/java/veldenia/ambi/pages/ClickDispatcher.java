/*
 * Routes each click to one page action, chosen by the kind code given at construction, and casts
 * the held fragment to the page type that kind expects. Each branch reads state from that page and
 * then does one of these things: opens a dialog or a page, changes a setting, starts a login or a
 * device command, or passes the click on. Kinds 0 to 20 each have their own branch. Any other
 * value falls to the default branch, which treats the fragment as an UnpairPage. Each kind must be
 * paired with the matching fragment type, or the cast throws ClassCastException.
 */
package veldenia.ambi.pages;




import app.ui.dialog.ShapedDialogBuilder;
import model.Network2;
import app.model.SiteGroup;
import app.bluetooth.gatt.DeviceAction;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.actions.ActionDispatcher;
import app.actions.FloatBuilder;
import app.actions.ViewState;
import veldenia.ambi.R;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.device.Device;
import errors.ErrorLog;
import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.CommandOperation;
import app.log.DialogClickListener;
import app.log.SoftInputDialogFragment;
import app.messaging.FormState;
import app.messaging.MessagingHelper;
import app.model.KeyRole;
import app.model.NetworkMode;
import app.model.NetworkType;
import app.model.RunnableTask;
import app.device.sync.DeviceGroup;
import app.scan.ScanResult;
import app.events.PendingRequest;
import app.device.sync.ListenerSession;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * One instance serves one page and one action, so a single listener class covers many different
 * buttons.
 */
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Page the action runs against. It is cast to a concrete page type inside the matching case.
     */
    public final Fragment target;
    /**
     * Selects the switch branch in onClick. Values outside 0 to 20 reach the default branch.
     */
    public final int kind;

    public ClickDispatcher(int i, Fragment fragment) {
        this.kind = i;
        this.target = fragment;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.target;
        switch (this.kind) {
            case 0: {
                // The SSID goes into a one-element array so that the same value feeds both the
                // formatted explanation text and the login callback.
                Object[] args = new Object[1];
                WiFiSetupPage wifiNetworkPage = (WiFiSetupPage) fragment;
                args[0] = wifiNetworkPage.selectedSsid;
                // The input binding is inflated and its label and text input layout are hidden
                // before its root becomes the dialog's content view.
                FloatBuilder binding = FloatBuilder.inflate(((Casa) wifiNetworkPage.requireActivity()).getLayoutInflater());
                ((TextView) binding.label).setVisibility(View.GONE);
                ((TextInputLayout) binding.inputLayout).setVisibility(View.GONE);
                String message = UiUtils.formatString((Casa) wifiNetworkPage.requireActivity(), R.string.settings_wifi_login_explanation, args);
                // The login callback receives the page, the SSID and the binding, so it can read
                // whatever the dialog holds when the login button is pressed.
                DialogClickListener4 loginCallback = new DialogClickListener4(wifiNetworkPage, (String) args[0], binding, 0);
                SoftInputDialogFragment gatewayDialog = wifiNetworkPage.showGatewayDialog(message, "", (ConstraintLayout) binding.root, R.string.login, loginCallback);
                // The lifecycle observer is attached to the dialog instance returned by
                // showGatewayDialog.
                gatewayDialog.getLifecycle().addObserver(new WiFiSetupPage$2(wifiNetworkPage, gatewayDialog));
                return;
            }
            case 1: {
                RecyclerPage recyclerPage = (RecyclerPage) fragment;
                // Confirm runs DialogActionListener with code 0 against this page. The cancel
                // button has no listener, so cancelling only closes the dialog.
                UiUtils.showConfirmDialog((Casa) recyclerPage.requireActivity(), "ResumeHint", R.string.comment, R.string.tag_stop_app_notify, R.string.stop_application, new DialogActionListener(0, recyclerPage), R.string.cancel, null);
                return;
            }
            case 2: {
                BaseScreenFragment baseScreenFragment = (BaseScreenFragment) fragment;
                // When a parent screen is set, it handles the click before the page's own onClick
                // does. A page without a parent handles the click alone.
                BaseScreenFragment parentScreen = baseScreenFragment.parentScreen;
                if (parentScreen != null) {
                    parentScreen.onClick(view);
                }
                baseScreenFragment.onClick(view);
                return;
            }
            case 3: {
                MessagingHelper messagingHelper = ((VirtualNodesPage) fragment).viewModel;
                // Nothing happens when the view model holds no value. Only a ScanResult payload
                // can make the request enabled; every other DeviceGroup passes false.
                if (messagingHelper.getValue() != null) {
                    DeviceGroup payload = messagingHelper.getValue();
                    boolean enabled = payload instanceof ScanResult ? ((ScanResult) payload).enabled : false;
                    List items = payload.getDevices();
                    PendingRequest wrapper = new PendingRequest(messagingHelper, enabled);
                    ListenerSession listenerSession = (ListenerSession) messagingHelper.handler;
                    // A request is submitted only while state2 on the session is empty. The new
                    // PendingRequest is stored there first, so a repeated click does nothing until
                    // state2 is cleared again.
                    if (((PendingRequest) listenerSession.state2) == null) {
                        listenerSession.state2 = wrapper;
                        listenerSession.submitTask(new RunnableTask(listenerSession, 10, items));
                        return;
                    }
                    return;
                }
                return;
            }
            case 4: {
                NfcReaderPage nfcReaderPage = (NfcReaderPage) fragment;
                nfcReaderPage.getClass();
                // Opens the system NFC settings screen through the page's launcher, so the page is
                // the one that handles the return.
                nfcReaderPage.permissionLauncher.launch(new Intent("android.settings.NFC_SETTINGS"));
                return;
            }
            case 5: {
                NfcReaderPage2 nfcReaderPage2 = (NfcReaderPage2) fragment;
                nfcReaderPage2.getClass();
                nfcReaderPage2.permissionLauncher.launch(new Intent("android.settings.NFC_SETTINGS"));
                return;
            }
            case 6: {
                CloudSettingsPage cloudSettingsPage = (CloudSettingsPage) fragment;
                // The keyboard is hidden before the login starts. The form's username field and
                // its message field are passed as the credentials.
                UiUtils.hideKeyboard(cloudSettingsPage.getView(), (Casa) cloudSettingsPage.requireActivity(), cloudSettingsPage.parentScreen);
                FormState formState = cloudSettingsPage.form;
                Casa casa = (Casa) cloudSettingsPage.requireActivity();
                String username = (String) formState.username;
                String password = (String) formState.message;
                // ActionDispatcher with code 0 wraps the form state and receives the login
                // outcome.
                ActionDispatcher dispatcher = new ActionDispatcher(0, formState);
                ((FloatBuilder) formState.builder).login(casa, username, password, false, false, dispatcher);
                return;
            }
            case 7: {
                String[] formatArgs = new String[1];
                FixtureListPage fixtureListPage = (FixtureListPage) fragment;
                // The application label from the package manager is the fallback when the string
                // resource named "app_display_name" yields nothing.
                String appLabel = ((Casa) fixtureListPage.requireActivity()).getApplicationInfo().loadLabel(((Casa) fixtureListPage.requireActivity()).getPackageManager()).toString();
                formatArgs[0] = UiUtils.getStringOrDefault((Casa) fixtureListPage.requireActivity(), "app_display_name", appLabel);
                AboutPage aboutPage = (AboutPage) UI.openPage((Casa) fixtureListPage.requireActivity(), "AboutPage", AboutPage.class, true, true, fixtureListPage.parentScreen, null, null);
                // pageName and formatArgs are set on the instance that openPage returns, so they
                // are filled in after the page has been opened.
                aboutPage.pageName = "gatewayDisclaimer";
                aboutPage.formatArgs.addAll(Arrays.asList(formatArgs));
                return;
            }
            case 8: {
                GridHelpDialog overlayDialogFragment = (GridHelpDialog) fragment;
                UI ui = overlayDialogFragment.activity.ui;
                // The About page opens with no parent screen or anchor view, and its title is the
                // help string. The dialog's own onClick is then called with a null view.
                AboutPage aboutPage = (AboutPage) UI.openPage(ui.casa, "AboutPage", AboutPage.class, true, true, null, null, null);
                aboutPage.pageName = UiUtils.getString(ui.casa, R.string.help);
                overlayDialogFragment.onClick(null);
                return;
            }
            case 9: {
                NetworkModeFragment networkModeFragment = (NetworkModeFragment) fragment;
                networkModeFragment.getClass();
                // The clicked row carries its NetworkMode as the view tag. The picker is popped
                // off the back stack before the choice is applied.
                NetworkMode networkMode = (NetworkMode) view.getTag();
                Casa casa = (Casa) networkModeFragment.requireActivity();
                byte[] key = UiUtils.key;
                casa.getSupportFragmentManager().popBackStack();
                NetworkSettingsPage networkSettingsPage = networkModeFragment.modeHolder;
                // Choosing the mode already set only closes the picker. A different mode sets the
                // changed flag, refreshes the shown name and saves.
                if (networkMode != networkSettingsPage.networkModePage) {
                    networkSettingsPage.networkModePage = networkMode;
                    networkSettingsPage.settingsChanged = true;
                    networkSettingsPage.networkModeText.setText(NearestDevicePage.unitTypeName((Casa) networkSettingsPage.requireActivity(), networkSettingsPage.networkModePage));
                    networkSettingsPage.saveIfChanged();
                    return;
                }
                return;
            }
            case 10: {
                NetworkTypePage networkTypePage = (NetworkTypePage) fragment;
                networkTypePage.getClass();
                NetworkType networkType = (NetworkType) view.getTag();
                // The private type first shows a warning dialog and leaves the picker open;
                // confirming is handled by DialogActionListener with code 7. Any other type closes
                // the picker and is applied at once.
                if (networkType == NetworkType.NetworkTypePrivate) {
                    UiUtils.showDialog((Casa) networkTypePage.requireActivity(), "networkTypeDialog", UiUtils.createDialog((Casa) networkTypePage.requireActivity(), R.string.warning, null, R.string.network_type_warning_text, null, R.string.confirm, new DialogActionListener(7, networkTypePage), R.string.cancel, null), true);
                    return;
                }
                Casa casa = (Casa) networkTypePage.requireActivity();
                byte[] key = UiUtils.key;
                casa.getSupportFragmentManager().popBackStack();
                networkTypePage.settings.setNetworkType(networkType);
                return;
            }
            case 11: {
                ((GatewaySettingsPage) fragment).openBarcodePage();
                return;
            }
            case 12: {
                // The license flag is written with apply and the app is then restarted.
                ConfigPage homeFragment = (ConfigPage) fragment;
                ((Casa) homeFragment.requireActivity()).ui.preferences.edit().putBoolean("license", true).apply();
                ((Casa) homeFragment.requireActivity()).restartApp();
                return;
            }
            case 13: {
                SceneGridPage sceneGridPage = (SceneGridPage) fragment;
                sceneGridPage.getClass();
                // Only one of two paths can grant manager access. With a scene, the network
                // decides asynchronously through requireRole. Without one, the user's site role is
                // checked locally.
                BooleanResultListener booleanResultListener = new BooleanResultListener(sceneGridPage, 1);
                Network2 network2 = sceneGridPage.scene;
                if (network2 != null) {
                    network2.requireRole(KeyRole.RoleManager, booleanResultListener);
                    return;
                } else {
                    SiteGroup site = sceneGridPage.user;
                    // When there is no user, or the role lacks manager rights, the listener is
                    // never called, so nothing visible happens.
                    if (site != null && site.getRole().includes(KeyRole.RoleManager)) {
                        booleanResultListener.onDone(true);
                        return;
                    }
                    return;
                }
            }
            case 14: {
                CasaSettingsPage casaSettingsPage = (CasaSettingsPage) fragment;
                DurationEditPage intervalPickerPage = (DurationEditPage) UI.openPage((Casa) casaSettingsPage.requireActivity(), "IntervalPickerPage", DurationEditPage.class, true, true, casaSettingsPage.parentScreen, null, null);
                // The duration picker offers the range 1 to 240 and starts at the page's current
                // dead time. The chosen value comes back through CallbackAdapter2 with code 18.
                intervalPickerPage.setup(1, UiUtils.getString((Casa) casaSettingsPage.requireActivity(), R.string.dead_time), 1, 240, casaSettingsPage.deadTime, false, null, new CallbackAdapter2(18, casaSettingsPage));
                return;
            }
            case 15: {
                ((DeviceSelectionPage) fragment).checkAdminAccess();
                return;
            }
            case 16: {
                SettingsPage settingsPage = (SettingsPage) fragment;
                Casa casa = (Casa) settingsPage.requireActivity();
                byte[] key = UiUtils.key;
                casa.getSupportFragmentManager().popBackStack();
                // The view tag is an index into the connector's base URLs. The chooser is popped
                // before the index is checked.
                int intValue = ((Integer) view.getTag()).intValue();
                CloudConnector cloudConnector = ((Casa) settingsPage.requireActivity()).cloudConnector;
                // Index 2 asks the user for a server address. Any other valid index switches
                // server and restarts the app straight away: for example, a tag of 1 with three
                // base URLs calls setServer(1, null, true) and then restartApp. A negative or
                // too-large index changes nothing.
                if (intValue >= 0) {
                    if (intValue < cloudConnector.baseUrls.length) {
                        Casa connectorCasa = cloudConnector.casa;
                        if (intValue == 2) {
                            View dialogView = connectorCasa.getLayoutInflater().inflate(R.layout.dialog_text_input, null);
                            TextInputEditText textInputEditText = (TextInputEditText) dialogView.findViewById(R.id.comment);
                            String[] baseUrls = cloudConnector.baseUrls;
                            String currentUrl = baseUrls[2];
                            // An empty stored URL is treated the same as null, so the field starts
                            // blank unless a real address is stored.
                            if (((currentUrl == null || currentUrl.isEmpty()) ? null : currentUrl) != null) {
                                String serverUrl = baseUrls[2];
                                textInputEditText.setText((serverUrl == null || serverUrl.isEmpty()) ? null : serverUrl);
                            }
                            // DialogClickListener with code 28 reads the entered text from this
                            // field when the dialog is confirmed.
                            DialogClickListener dialogClickListener = new DialogClickListener(cloudConnector, textInputEditText, 28);
                            ShapedDialogBuilder dialog = UiUtils.createDialog(cloudConnector.casa, -1, null, -1, "Enter server", R.string.confirm, dialogClickListener, R.string.cancel, null);
                            dialog.setView(dialogView);
                            UiUtils.showDialog(connectorCasa, "sceneName", dialog, true);
                            return;
                        }
                        cloudConnector.setServer(intValue, null, true);
                        connectorCasa.restartApp();
                        return;
                    }
                    return;
                }
                cloudConnector.getClass();
                return;
            }
            case 17: {
                FeedbackPage feedbackPage = (FeedbackPage) fragment;
                // Same flow as the cloud login case. The keyboard is hidden first, then the
                // feedback model's fields and flags go to login, and ActionDispatcher with code 1
                // handles the result.
                UiUtils.hideKeyboard(feedbackPage.getView(), (Casa) feedbackPage.requireActivity(), feedbackPage.parentScreen);
                ViewState viewState = feedbackPage.feedbackModel;
                Casa casa = (Casa) feedbackPage.requireActivity();
                String name = viewState.name;
                viewState.source.login(casa, name, viewState.description, viewState.visible, viewState.selected, new ActionDispatcher(1, viewState));
                return;
            }
            case 18: {
                ((SwitchListPage) fragment).requestAdminRole();
                return;
            }
            case 19: {
                OptionListPage optionListPage = (OptionListPage) fragment;
                optionListPage.getClass();
                // The vendor id comes from the view tag and is compared with getVendorId().
                // Clicking the current vendor only marks the row selected.
                view.setSelected(true);
                int intValue = ((Integer) view.getTag()).intValue();
                if (intValue != ((Casa) optionListPage.requireActivity()).domain.getVendorId()) {
                    Domain domain = ((Casa) optionListPage.requireActivity()).domain;
                    // The id is saved only when the stored field differs. The activity is
                    // recreated either way, whenever the tag differs from getVendorId().
                    if (intValue != domain.vendorId) {
                        domain.vendorId = intValue;
                        domain.saveSettings();
                    }
                    ((Casa) optionListPage.requireActivity()).recreate();
                    return;
                }
                return;
            }
            case 20: {
                CellListFragment cellListFragment = (CellListFragment) fragment;
                // With a local site, the rename request is skipped in mode 3 and the network
                // picker opens in every mode. Without one, a NetworkPage opens anchored to the
                // clicked view, sized 400 by 480, and bound to this fragment's network.
                if (cellListFragment.localSite != null) {
                    if (cellListFragment.mode != 3) {
                        cellListFragment.requestRename();
                    }
                    cellListFragment.showNetworkPicker(view);
                    return;
                }
                ((NetworkPage) UI.openPage((Casa) cellListFragment.requireActivity(), "NearbyDevicesPageV2", NetworkPage.class, true, false, cellListFragment.parentScreen, view, BaseScreenFragment.rectOf(400, 480))).setGateway((Casa) cellListFragment.requireActivity(), cellListFragment.network);
                return;
            }
            default: {
                UnpairPage pairingFragment = (UnpairPage) fragment;
                // The action text is disabled and dimmed to half opacity, and pairingState is set
                // to 1, before the device command is attempted.
                pairingFragment.actionText.setEnabled(false);
                pairingFragment.actionText.setAlpha(0.5f);
                TextView textView = pairingFragment.actionText;
                Casa casa = (Casa) pairingFragment.requireActivity();
                byte[] key = UiUtils.key;
                ErrorLog.applyTextColor(casa, 2131100557, null, textView);
                pairingFragment.pairingState = 1;
                Device device = pairingFragment.device;
                // One callback covers both outcomes. It is queued with a CommandOperation when the
                // device is connected, and called at once with 4 when the device is missing or
                // disconnected.
                CallbackAdapter2 callback = new CallbackAdapter2(22, pairingFragment);
                UUID serviceUuid = BluetoothConnector.scanServiceUuid;
                if (device != null && device.isConnected()) {
                    BtDeviceConnection connection = (BtDeviceConnection) device;
                    DeviceAction operation = new CommandOperation(connection, connection, callback);
                    // The value 15000 is stored in the operation's timestamp field before the
                    // operation is queued on the connection.
                    operation.timestamp = 15000L;
                    connection.enqueue(operation);
                } else {
                    callback.onResult(4);
                }
                return;
            }
        }
    }
}
