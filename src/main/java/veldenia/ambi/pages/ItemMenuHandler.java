/*
 * Binds clicks on NetworkPage list items, with kind choosing the behavior: kind 1 builds a popup
 * menu for a device item, kind 2 one for a gateway item, and any other kind opens the about page.
 * Each option carries a UnitActionListener or DeviceActionClickListener whose number tells the
 * page which action to run. Which options appear depends on the device's locality, the roles held
 * on its network, its capabilities and the domain's flags. The DeviceItem constructor yields a
 * kind-0 handler that is passed to showAnchored with the device popup.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.view.View;

import veldenia.ambi.R;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SettingItem;
import veldenia.ambi.ui.main.nearby.items.DeviceItem;
import veldenia.ambi.ui.main.nearby.items.GatewayItem;
import veldenia.ambi.util.UiUtils;
import app.device.Device;
import app.bluetooth.gatt.CpuType;
import app.hue.GatewayState;
import app.hue.HueGateway;
import app.model.KeyRole;
import app.model.Fixture;
import app.model.FirmwareGrade;
import app.model.Unit;
import app.recyclerview.ViewBinder;

public final class ItemMenuHandler implements OnDismissCallback, ViewBinder {
    /**
     * Fixed at construction and never changed, so a handler always takes the same branch.
     */
    public final int kind;
    public final NetworkPage page;

    public ItemMenuHandler(NetworkPage networkPage, int i) {
        this.kind = i;
        this.page = networkPage;
    }

    /**
     * The DeviceItem argument is not stored, and the handler always gets kind 0.
     */
    public ItemMenuHandler(NetworkPage networkPage, DeviceItem deviceItem) {
        this.kind = 0;
        this.page = networkPage;
    }

    @Override
    public void bindView(View view, Object obj) {
        switch (kind) {
            case 1:
                DeviceItem deviceItem = (DeviceItem) obj;
                NetworkPage networkPage = page;
                Device device = deviceItem.type;
                // An item without a device gets no menu. So does a device with no controller while
                // the domain is not closing.
                if (device != null) {
                    if (device.getController() != null || ((Casa) networkPage.requireActivity()).domain.closing) {
                        AnchoredPopupFragment create = AnchoredPopupFragment.create((Casa) networkPage.requireActivity(), null);
                        // Local devices get an unpair option, and a second administrative unpair
                        // appears only while the domain has an adminSession.
                        if (device.isLocal()) {
                            create.addOption((Casa) networkPage.requireActivity(), R.string.network_unit_menu_unpair, new UnitActionListener(networkPage, device, 12));
                            if (((Casa) networkPage.requireActivity()).domain.adminSession != null) {
                                create.addOptionRow((Casa) networkPage.requireActivity(), 0, "Administrative unpair", new UnitActionListener(networkPage, device, 3));
                            }
                        } else {
                            // For non-local devices, an admin on a non-demo network can remove the
                            // device from the page's unit (action 4) when the unit's mode equals
                            // the device's fixture. When the page has no unit, that admin can move
                            // it into this network (action 5). Without that access, move (action
                            // 6) is offered only when there is no unit.
                            Network2 modelNetwork2 = networkPage.network;
                            if ((modelNetwork2 != null && modelNetwork2.hasRole(KeyRole.RoleAdmin)) && (networkPage.network == null || !networkPage.network.isDemo())) {
                                Unit modelNetwork3 = networkPage.mNetwork;
                                if (modelNetwork3 != null) {
                                    if (modelNetwork3.mode == device.getFixture()) {
                                        create.addOption((Casa) networkPage.requireActivity(), R.string.network_unit_menu_remove_from_group, new UnitActionListener(networkPage, device, 4));
                                    }
                                } else {
                                    create.addOptionRow((Casa) networkPage.requireActivity(), R.string.network_unit_menu_move, UiUtils.getFormattedString((Casa) networkPage.requireActivity(), R.string.network_unit_menu_move_desc, networkPage.network.name), new UnitActionListener(networkPage, device, 5));
                                }
                            } else if (networkPage.mNetwork == null) {
                                create.addOption((Casa) networkPage.requireActivity(), R.string.network_unit_menu_move, new UnitActionListener(networkPage, device, 6));
                            }
                        }
                        Fixture fixture = device.getFixture();
                        boolean z = false;
                        Network2 getNetwork2;
                        // Renaming needs a reachable device that is either an extended non-local
                        // device or a local one whose network is loaded. The fixture must also be
                        // a luminaire or a sensor.
                        boolean z2 = device.isReachable() && (!device.isLocal() ? BluetoothConnector.isExtendedDevice(device) : (getNetwork2 = device.getNetwork()) != null && getNetwork2.isLoaded());
                        if (z2 && fixture != null && (fixture.isLuminaire() || fixture.isSensor())) {
                            create.addOption((Casa) networkPage.requireActivity(), R.string.network_unit_menu_rename, new UnitActionListener(networkPage, device, 7));
                        }
                        // Blink, disable and enable need the manager role on the device's network,
                        // or no network at all. Each also needs the device's own capability check.
                        if (device.getNetwork() == null || device.getNetwork().hasRole(KeyRole.RoleManager)) {
                            if (device.canBlink()) {
                                create.addOption((Casa) networkPage.requireActivity(), R.string.network_unit_menu_blink, new UnitActionListener(networkPage, device, 8));
                            }
                            if (device.canDisable()) {
                                create.addOption((Casa) networkPage.requireActivity(), R.string.network_unit_menu_disable, new UnitActionListener(networkPage, device, 9));
                            }
                            if (device.canEnable()) {
                                create.addOption((Casa) networkPage.requireActivity(), R.string.network_unit_menu_enable, new UnitActionListener(networkPage, device, 10));
                            }
                        }
                        // Any non-local device qualifies for profile management. A local device
                        // qualifies only when its owner link's context is its own network and that
                        // network has the admin role. Either way the fixture must have profiles.
                        Network2 modelNetwork4 = device.getOwnerLink() != null ? device.getOwnerLink().context : null;
                        if (!device.isLocal() || (modelNetwork4 != null && modelNetwork4 == device.getNetwork() && device.getNetwork().hasRole(KeyRole.RoleAdmin))) {
                            if (fixture != null && fixture.hasProfiles()) {
                                create.addOption((Casa) networkPage.requireActivity(), R.string.network_unit_menu_manage_profiles, new UnitActionListener(networkPage, device, 11));
                            }
                        }
                        // Forget is offered only for non-local devices that the domain is not
                        // already ignoring.
                        if (!device.isLocal() && !((Casa) networkPage.requireActivity()).domain.isUnitIgnored(device)) {
                            create.addOption((Casa) networkPage.requireActivity(), R.string.network_unit_menu_forget, new UnitActionListener(networkPage, device, 0));
                        }
                        // Firmware update is shown only for non-local nRF52 devices, and
                        // extended-grade firmware switches to the extended update label while
                        // keeping action 1.
                        if (device.getCpu() == CpuType.CPU_nRF52 && !device.isLocal()) {
                            int i2 = R.string.network_unit_menu_update;
                            if (device.getFirmwareGrade() == FirmwareGrade.FirmwareGradeExtended) {
                                i2 = R.string.network_unit_menu_update_ext;
                            }
                            create.addOption((Casa) networkPage.requireActivity(), i2, new UnitActionListener(networkPage, device, 1));
                        }
                        // Diagnostics appear when debug is enabled or the domain is closing.
                        Domain domain = ((Casa) networkPage.requireActivity()).domain;
                        if (domain.debugEnabled || domain.closing) {
                            z = true;
                        }
                        if (z) {
                            create.addOptionRow((Casa) networkPage.requireActivity(), R.string.network_unit_menu_diagnostics, "Show diagnostics", new UnitActionListener(networkPage, device, 2));
                        }
                        // The menu is anchored to the tapped view under the tag DeviceMenu, and a
                        // kind-0 handler goes along with it.
                        create.showAnchored((Casa) networkPage.requireActivity(), "DeviceMenu", view, new ItemMenuHandler(networkPage, deviceItem));
                        return;
                    }
                    return;
                }
                return;
            case 2:
                GatewayItem gatewayItem = (GatewayItem) obj;
                NetworkPage networkPage2 = page;
                HueGateway hueGateway = gatewayItem.type;
                AnchoredPopupFragment create2 = AnchoredPopupFragment.create((Casa) networkPage2.requireActivity(), null);
                GatewayState gatewayState = hueGateway.state;
                // Paired gateways get reload, unlink and forget (actions 0 to 2), and unpaired
                // ones get only unlink (action 3). In any other state the popup is shown with no
                // options.
                if (gatewayState == GatewayState.GatewayPaired) {
                    create2.addOption((Casa) networkPage2.requireActivity(), R.string.network_gateway_menu_reload, new DeviceActionClickListener(networkPage2, hueGateway, 0));
                    create2.addOption((Casa) networkPage2.requireActivity(), R.string.network_gateway_menu_unlink, new DeviceActionClickListener(networkPage2, hueGateway, 1));
                    create2.addOption((Casa) networkPage2.requireActivity(), R.string.network_gateway_menu_forget, new DeviceActionClickListener(networkPage2, hueGateway, 2));
                } else if (gatewayState == GatewayState.GatewayUnpaired) {
                    create2.addOption((Casa) networkPage2.requireActivity(), R.string.network_gateway_menu_unlink, new DeviceActionClickListener(networkPage2, hueGateway, 3));
                }
                create2.showAnchored((Casa) networkPage2.requireActivity(), "GatewayMenu", view, null);
                return;
            // The default branch casts the item to SettingItem and opens the about page with the
            // page's parentScreen. It then hands that page the domain's firmware version.
            default:
                SettingItem settingItem = (SettingItem) obj;
                NetworkPage networkPage3 = page;
                ((AboutPage) UI.openPage((Casa) networkPage3.requireActivity(), "AboutPage", AboutPage.class, true, true, networkPage3.parentScreen, null, null)).firmwareVersion = ((Casa) networkPage3.requireActivity()).domain.firmwareVersion;
                return;
        }
    }

    /**
     * Closing the popup needs no action here.
     */
    @Override
    public void onDismiss() {
    }
}
