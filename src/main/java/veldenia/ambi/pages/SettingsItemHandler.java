/*
 * Binds list items and handles touches on a fixture list page, gated on the gateway's key roles.
 * bindView, for either item kind, asks the page's gatewayState for the manager role and passes the
 * outcome to a callback; with no network or no session the callback gets onDone(false) at once.
 * onItemTouch shows a popup with one option only when the admin role is already held, and consumes
 * the touch only then.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.ui.listeners2.ItemClickListener;
import android.view.View;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SettingItem;
import veldenia.ambi.ui.main.nearby.items.DeviceItem;

import app.recyclerview.ViewBinder;
import app.device.Device;
import app.bluetooth.gatt.ResultHandler;
import app.model.KeyRole;
import app.touch.ViewTouchCallback;

public final class SettingsItemHandler implements ViewBinder, ViewTouchCallback {
    public final FixtureListPage page;
    /**
     * Kind 0 binds setting items and any other kind device items; an item of the other type fails
     * on the cast.
     */
    public final int kind;

    public SettingsItemHandler(FixtureListPage page, int kind) {
        this.kind = kind;
        this.page = page;
    }

    @Override
    public final void bindView(View view, Object obj) {
        SettingItem settingItem;
        switch (kind) {
            case 0:
                settingItem = (SettingItem) obj;
                final FixtureListPage fixtureListPage = this.page;
                KeyRole keyRole = KeyRole.RoleManager;
                // ActionCallback2 kind 2 receives the role check result for a setting item.
                ActionCallback2 actionCallback2 = new ActionCallback2(2, fixtureListPage);
                Network2 network2 = fixtureListPage.gatewayState;
                // With no network or session the role cannot be checked, so the callback reports
                // failure without any request.
                if (network2 == null || network2.session == null) {
                    actionCallback2.onDone(false);
                    return;
                } else {
                    network2.requireRole(keyRole, actionCallback2);
                    return;
                }
            default:
                DeviceItem deviceItem = (DeviceItem) obj;
                final FixtureListPage fixtureListPage2 = this.page;
                KeyRole keyRole2 = KeyRole.RoleManager;
                // The device item is passed along with the ResultHandler together with the role
                // check result.
                ResultHandler resultHandler = new ResultHandler(fixtureListPage2, 6, deviceItem);
                Network2 network22 = fixtureListPage2.gatewayState;
                if (network22 == null || network22.session == null) {
                    resultHandler.onDone(false);
                    return;
                } else {
                    network22.requireRole(keyRole2, resultHandler);
                    return;
                }
        }
    }

    @Override
    public final boolean onItemTouch(View view, Object obj) {
        final DeviceItem deviceItem = (DeviceItem) obj;
        final FixtureListPage fixtureListPage = this.page;
        Network2 network2 = fixtureListPage.gatewayState;
        // Without the admin role the touch is not consumed and no popup appears.
        boolean hasRole = network2 != null && network2.hasRole(KeyRole.RoleAdmin);
        if (!hasRole) {
            return false;
        }
        AnchoredPopupFragment create = AnchoredPopupFragment.create((Casa) fixtureListPage.getActivity(), null);
        Casa casa = (Casa) fixtureListPage.getActivity();
        Device device = deviceItem.type;
        // The option label depends on whether the device is enabled.
        int i2 = (device != null && device.isEnabled()) ? 2131820712 : 2131820652;
        create.addOption(casa, i2, new ItemClickListener(fixtureListPage, 9, deviceItem));
        // The view is marked selected while the popup is anchored to it, and
        // ViewVisibilityListener is given the same view.
        view.setSelected(true);
        create.showAnchored((Casa) fixtureListPage.getActivity(), "GatewayDevice", view, new ViewVisibilityListener(view));
        return true;
    }
}
