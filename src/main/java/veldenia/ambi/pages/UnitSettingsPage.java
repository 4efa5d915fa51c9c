/*
 * Shows a network's settings menu and keeps its status fields up to date. `onPrepareStart`
 * registers the page with the network and decides which rows are shown and clickable from the
 * network's demo state, firmware grade, type, roles and the developer setting; `onStop` removes
 * the registration. Every device, unit, network and refresh callback goes to `refreshStatus`,
 * which returns early unless the page is visible and its role row has been found. Clicks run a
 * page action only after the network's role check, and the scan row walks the upgradable devices
 * one at a time through `upgradeNextDevice`.
 */
package veldenia.ambi.pages;


import app.ui.dialog.ShapedDialogBuilder;
import model.Network2;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ble.SecureConnection;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.device.Device;
import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.BtDeviceConnection;
import net.torranor.NetworkSettings;
import app.log.DeviceLog;
import app.log.DisplayUtils;
import app.log.SoftInputDialogFragment;
import app.model.FirmwareGrade;
import app.model.KeyRole;
import app.model.ThrottledUpdater;
import app.model.Beacon;
import app.model.NetworkType;
import app.model.Unit;
import errors.ErrorLog;
import app.bluetooth.commands.NetworkConfiguration;

import java.util.ArrayList;

public class UnitSettingsPage extends BaseScreenFragment {

    public Network2 network;
    /**
     * Decides whether the role row is enabled and clickable, and whether `refreshStatus` draws it
     * in the disabled colour.
     */
    public boolean canManage;
    /**
     * Found in `onPrepareStart`; until then `refreshStatus` returns without doing anything.
     */
    public View roleRow;
    /**
     * Bound only for non-demo networks, and left null otherwise so the connected count is skipped.
     */
    public TextView connectedCountView;
    /**
     * Bound only for extended-grade networks that had upgradable devices when the page was
     * prepared.
     */
    public TextView upgradeCountView;
    /**
     * NaN means no level is known. The load factor of the gateway's configuration takes precedence
     * over this field.
     */
    public float brightness = Float.NaN;

    @Override
    public final void onDeviceAdded(Device dev) {
        this.refreshStatus();
    }

    @Override
    public final void onDeviceChanged(Device dev) {
        this.refreshStatus();
    }

    @Override
    public final void onPrepareStart()
    {
        // Registration happens before the view check, so it occurs even when no view exists yet.
        if (this.network != null) this.network.dispatchEvent(this);
        View baseView = this.getView();
        if (baseView == null || this.network == null) {
            return;
        }

        baseView.setBackgroundColor(((Casa) this.requireActivity()).getResources().getColor(2131099826, null));

        View wifiRow = baseView.findViewById(2131297108);
        View networkRow = baseView.findViewById(2131297104);
        View detailsRow = baseView.findViewById(2131297105);
        View firmwareRow = baseView.findViewById(2131297102);
        View infoRow = baseView.findViewById(2131297094);
        View lookupRow = baseView.findViewById(2131297093);
        View panicRow = baseView.findViewById(2131297099);
        View scanRow = baseView.findViewById(2131297090);
        View experimentalRow = baseView.findViewById(2131297588);
        View upgradeRow = baseView.findViewById(2131297097);

        this.roleRow = baseView.findViewById(2131297103);

        // Demo networks hide the panic row; other networks make it clickable and show a
        // connected-device count.
        if (this.network.isDemo()) {
            MorePage.setSiblingsVisible(2, panicRow, false);
        }
        else {
            panicRow.setEnabled(true);
            panicRow.setOnClickListener(this);
            this.connectedCountView = (TextView) panicRow.findViewById(2131297100);
        }

        // Extended grade shows the firmware row and hides the Wi-Fi row. The scan row is shown
        // only when upgradable devices exist at this moment.
        if (this.network.grade == FirmwareGrade.FirmwareGradeExtended) {
            firmwareRow.setEnabled(true);
            firmwareRow.setOnClickListener(this);

            MorePage.setSiblingsVisible(2, wifiRow, false);

            // batch upgrade availability
            if (getUpgradableDevices().size() > 0) {
                scanRow.setEnabled(true);
                scanRow.setOnClickListener(this);
                this.upgradeCountView = (TextView) scanRow.findViewById(2131297091);
            }
            else {
                MorePage.setSiblingsVisible(2, scanRow, false);
            }
        }
        else {
            // On other grades the firmware and scan rows are hidden, and the Wi-Fi row is shown
            // only to managers.
            MorePage.setSiblingsVisible(2, firmwareRow, false);
            MorePage.setSiblingsVisible(2, scanRow, false);
            if (!this.network.hasRole(KeyRole.RoleManager)) {
                MorePage.setSiblingsVisible(2, wifiRow, false);
            }
            else {
                wifiRow.setEnabled(true);
                wifiRow.setOnClickListener(this);
            }
        }

        // The experimental section is visible only while the developer-features value is positive.
        if (((Casa) this.requireActivity()).domain.devFeaturesEnabled > 0) {
            baseView.findViewById(2131297585).setVisibility(View.VISIBLE);
            experimentalRow.setEnabled(true);
            experimentalRow.setOnClickListener(this);
        }
        else {
            baseView.findViewById(2131297585).setVisibility(View.GONE);
        }

        Network2 network = this.network;
        // The upgrade row needs a non-private network, the manager role and a network that is not
        // a demo.
        if ((network.type != NetworkType.NetworkTypePrivate) && network.hasRole(KeyRole.RoleManager) && !network.isDemo()) {
            upgradeRow.setEnabled(true);
            upgradeRow.setOnClickListener(this);
        }
        else MorePage.setSiblingsVisible(2, upgradeRow, false);

        if (this.canManage) {
            this.roleRow.setEnabled(true);
            this.roleRow.setOnClickListener(this);
        }
        else this.roleRow.setEnabled(false);

        // The network, details and info rows are always clickable, whatever the grade or role.
        networkRow.setEnabled(true);
        networkRow.setOnClickListener(this);
        detailsRow.setEnabled(true);
        detailsRow.setOnClickListener(this);
        infoRow.setEnabled(true);
        infoRow.setOnClickListener(this);

        if (!this.network.hasRole(KeyRole.RoleManager)) {
            MorePage.setSiblingsVisible(2, lookupRow, false);
        }
        else {
            lookupRow.setEnabled(true);
            lookupRow.setOnClickListener(this);
        }

        UI ui = ((Casa) this.requireActivity()).ui;
        ui.applyTintToAll(new View[]{
                networkRow,
                infoRow.findViewById(2131297096),
                detailsRow.findViewById(2131297107),
                firmwareRow,
                lookupRow,
                panicRow,
                upgradeRow,
                ((ViewGroup) experimentalRow).getChildAt(0),
                ((ViewGroup) this.roleRow).getChildAt(0)
        }, true, false);

        this.refreshStatus();
    }

    @Override
    public final void onNetworkUpdated(Network2 network2) {
        this.refreshStatus();
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        DeviceLog.debug(this + "onCreateView ");

        return inflater.inflate(2131493053, container, false);
    }

    @Override
    public final void onUnitUpdated(Unit unit) {
        this.refreshStatus();
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar actionBar = this.obtainToolbarController();
        if (actionBar != null) {
            actionBar.setTitle(UiUtils.getString(((Casa) this.requireActivity()), 2131821904));
        }
    }

    /**
     * Processes the head of the list. Once the list is empty, the dialog is dismissed and the page
     * reattached. `size` is passed through unchanged as the original count.
     */
    public final void upgradeNextDevice(ArrayList upgradable, int size, SoftInputDialogFragment dlg) {
        if (upgradable.isEmpty()) {
            UiUtils.dismiss(dlg);

            this.reattach();
        } else {
            SecureConnection device = (SecureConnection) upgradable.get(0);
            // previously configured but failed to upgrade
            Unit unit = this.network.findUnitByAddress(device.getAddress2());
            // Entries were chosen because a unit matched their address, so this branch covers a
            // unit that can no longer be found. Such entries are dropped and the next one is tried
            // at once.
            if (unit != null) {
                PageActionCallback cb = new PageActionCallback(this, upgradable, dlg, size, device);
                BluetoothConnector.updateFixtureConfig(device, unit, true, cb);
            }
            else {
                upgradable.remove(0);
                upgradeNextDevice(upgradable, size, dlg);
            }
        }
    }

    public final BaseScreenFragment openPage(Class cls) {
        return UI.openPage(((Casa) this.requireActivity()), cls.getName(), cls, true, true, this.parentScreen, null, null);
    }

    /**
     * Collects connected devices that are secure connections without a unit id but whose address
     * matches a unit of this network; the result is rebuilt on each call.
     */
    public final ArrayList getUpgradableDevices() {
        ArrayList upgradable = new ArrayList<>();
        for (BtDeviceConnection device : (ArrayList<BtDeviceConnection>) ((Casa) this.requireActivity()).bluetoothConnector.copyDevices()) {
            if (device instanceof SecureConnection && !device.hasUnitId() && this.network.findUnitByAddress(device.getAddress2()) != null) {
                upgradable.add((SecureConnection) device);
            }
        }
        return upgradable;
    }

    public final void checkRoleThen(KeyRole role, Runnable task) {
        // Whether the task runs depends on the network's requireRole check.
        this.network.requireRole(role, new ActionCallback2(6, task));
    }

    public final void refreshStatus() {
        // Network callbacks can arrive while the page is hidden or not yet prepared, so each guard
        // skips the update.
        if (!this.isVisible() || this.network == null) {
            return;
        }
        if (((Casa) this.requireActivity()).ui == null) {
            return;
        }
        View roleRow = this.roleRow;
        if (roleRow == null) {
            return;
        }
        roleRow.setEnabled(this.canManage);
        TextView levelView = (TextView) this.roleRow.findViewById(2131297098);
        float brightness = this.brightness;
        BaseGateway gateway = this.network.controller.bluetoothController;
        Beacon option = null;
        NetworkConfiguration gatewayStatus = gateway != null ? gateway.configuration : null;
        // The gateway's current load factor replaces the stored level; with neither, the level
        // text is left as it was.
        if (gatewayStatus != null) {
            brightness = gatewayStatus.loadFactor;
        }
        if (!Float.isNaN(brightness)) {
            // The fraction is shown as a rounded percentage, so 0.456 becomes "46 %".
            levelView.setText(Math.round(brightness * 100.0F) + " %");
        }
        // Without manage rights, the level text, its end drawable and the title are drawn in the
        // disabled colour.
        if (!this.canManage) {
            // grey out the role row
            Drawable drawable = ErrorLog.getDrawable(2131231010, (Casa) this.requireActivity());
            drawable.setTint(UiUtils.disabledColor);
            levelView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
            levelView.setTextColor(UiUtils.disabledColor);
            TextView titleView = (TextView) ((ViewGroup) this.roleRow).getChildAt(0);
            titleView.setTextColor(UiUtils.disabledColor);
            if (DisplayUtils.isDarkStyle()) {
                // `mutate()` gives this drawable its own state, so the tint does not change other
                // users of the same icon.
                Drawable icon = titleView.getCompoundDrawablesRelative()[0].mutate();
                icon.setTint(UiUtils.disabledColor);
                titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
            }
        }
        View parent = (ViewGroup) this.roleRow.getParent();
        if (parent != null) {
            TextView typeView = (TextView) parent.findViewById(2131297106);
            if (typeView != null) {
                typeView.setText(NetworkSettingsPage.networkTypeName((Casa) this.requireActivity(), this.network.type));
            }
            TextView optionView = (TextView) parent.findViewById(2131297587);
            if (optionView != null) {
                Network2 network = this.network;
                NetworkSettings result = network != null ? network.getSettings() : null;
                if (result != null) {
                    option = (Beacon) result.data;
                }
                // The option text depends only on the network settings' data being a `Beacon` with
                // `enabled` set.
                optionView.setText(option != null && option.enabled ? 2131820663 : 2131820656);
            }
        }
        TextView connectedCountView = this.connectedCountView;
        if (connectedCountView != null) {
            Casa casa = (Casa) this.requireActivity();
            // Shows 0 when there is no Bluetooth connector.
            connectedCountView.setText(UiUtils.formatCount(((Casa) this.requireActivity()).bluetoothConnector != null ? ((Casa) this.requireActivity()).bluetoothConnector.connectedCount() : 0, casa));
        }
        TextView upgradeCountView = this.upgradeCountView;
        if (upgradeCountView != null) {
            Casa casa = (Casa) this.requireActivity();
            // Recounted on every refresh, so devices that change state update the figure.
            upgradeCountView.setText(UiUtils.formatCount(getUpgradableDevices().size(), casa));
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        ThrottledUpdater network = this.network;
        if (network != null) {
            // Matches the dispatchEvent call in onPrepareStart.
            network.removeListener(this);
        }
    }

    @Override
    public final void onClick(View view) {
        if (view.getTag() == "back") {
            ((Casa) this.requireActivity()).getSupportFragmentManager().popBackStack();
            return;
        }
        // Without a network no row action runs; only the back tag is handled.
        if (this.network == null) return;

        switch (view.getId()) {
            // Scan row: shows a dialog whose message is formatted with 0 and the list size, then
            // hands the same list to `upgradeNextDevice`, which consumes it.
            case 2131297090: {
                ArrayList upgradable = getUpgradableDevices();
                if (!upgradable.isEmpty()) {
                    View content = ((Casa) this.requireActivity()).getLayoutInflater().inflate(2131492936, null);

                    // start batch upgrade
                    DialogActionListener action = new DialogActionListener(6, upgradable);
                    String message = UiUtils.formatString(((Casa) this.requireActivity()), 2131821607, 0, upgradable.size());
                    ShapedDialogBuilder dlgBuilder = UiUtils.buildDialog(((Casa) this.requireActivity()), -1, null, -1, message, -1, null, 2131820638, action);
                    dlgBuilder.setView(content);

                    SoftInputDialogFragment dlg = UiUtils.showDialog(((Casa) this.requireActivity()), "AddUpgradedDevices", dlgBuilder, false);
                    this.upgradeNextDevice(upgradable, upgradable.size(), dlg);
                }
                break;
            }
            case 2131297093:
                this.checkRoleThen(KeyRole.RoleManager, new PageAction(this, 4));
                break;
            case 2131297094:
                this.checkRoleThen(KeyRole.RoleManager, new PageAction(this, 2));
                break;
            // The upgrade, firmware, details and Wi-Fi rows need the admin role; the other rows
            // here need the manager role.
            case 2131297097:
                this.checkRoleThen(KeyRole.RoleAdmin, new PageAction(this, 9));
                break;
            case 2131297099:
                this.checkRoleThen(KeyRole.RoleManager, new PageAction(this, 7));
                break;
            case 2131297102:
                this.checkRoleThen(KeyRole.RoleAdmin, new PageAction(this, 3));
                break;
            case 2131297103:
                this.checkRoleThen(KeyRole.RoleManager, new PageAction(this, 5));
                break;
            case 2131297104:
                this.checkRoleThen(KeyRole.RoleManager, new PageAction(this, 1));
                break;
            case 2131297105:
                this.checkRoleThen(KeyRole.RoleAdmin, new PageAction(this, 0));
                break;
            case 2131297108:
                this.checkRoleThen(KeyRole.RoleAdmin, new PageAction(this, 8));
                break;
            case 2131297588:
                this.checkRoleThen(KeyRole.RoleManager, new PageAction(this, 6));
                break;
            default:
                break;
        }
    }

    @Override
    public final void onRefresh() {
        // Like the other callbacks, this relies on `refreshStatus` to skip the work when the page
        // is hidden.
        this.refreshStatus();
    }

    @Override
    public final void onUnitChanged(Unit unit) {
        this.refreshStatus();
    }

    @Override
    public final void onNetworkChanged(Network2 network2) {
        this.refreshStatus();
    }
}
