/*
 * Lists the switch-type devices of the selected network, fed by the devices observable of a
 * GenericItemBinding over a MessagingHelper. reload posts a load task to the helper's executor,
 * and the observer registered in onCreate follows the result. Page start and many unit, device and
 * network callbacks call reload. A toolbar config icon, shown only when the selected network has a
 * Bluetooth controller, starts an identify-input request under a loading dialog with a 10-second
 * limit. onDestroy removes the observers and drops queued work.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import veldenia.ambi.R;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.EmptyListItem;
import veldenia.ambi.ui.base.items.SettingItem;
import veldenia.ambi.ui.main.nearby.items.DeviceItem;
import veldenia.ambi.util.UiUtils;
import app.device.Device;
import app.dispatch2.ActionTask;
import app.log.DisplayUtils;
import app.log.TextItem;
import app.ui.handlers.ResultCallback;
import app.messaging.GenericItemBinding;
import app.messaging.MessagingHelper;
import app.model.FixtureType;
import app.model.KeyRole;
import app.model.Unit;
import app.pairing.NodeResponseHandler;
import app.queue.MessageDispatcher;
import app.check.DeviceRegistry;
import app.actions.TaggedDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;

public class SwitchListPage extends CasaListPage implements Refreshable {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Created in onCreate. Other methods read the selected network through its helper, so they
     * depend on onCreate having run.
     */
    public GenericItemBinding viewModel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.viewModel = new GenericItemBinding(new MessagingHelper(((Casa) getHost()).domain, ((Casa) getHost()).bluetoothConnector, 2));
        this.viewModel.devices().observe(this, new PageObserver(this, 0));
        // Sets a static field, so the registry's domain is shared by all code that reads
        // DeviceRegistry.
        DeviceRegistry.domain = ((Casa) getHost()).domain;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.viewModel.devices().removeObservers(this);
        this.viewModel.status().removeObservers(this);
        // The helper's extra is treated as a deque of pending entries, and those entries are
        // discarded on destroy.
        LinkedBlockingDeque queue = (LinkedBlockingDeque) ((MessagingHelper) this.viewModel.helper).extra;
        if (!queue.isEmpty()) {
            queue.clear();
        }
    }

    @Override
    public final void loadData() {
        PageActionBar controller = obtainToolbarController();
        if (controller != null) {
            controller.setTitle(UiUtils.getString((Casa) getHost(), R.string.local_platform_networks_title));
            Network2 selectedNetwork = ((Domain) ((MessagingHelper) this.viewModel.helper).first).selectedNetwork;
            // The config icon appears under the same condition that adds the two config rows in
            // refresh2.
            if (selectedNetwork != null && selectedNetwork.controller.bluetoothController != null) {
                controller.showTrailingText("", "config", UiUtils.getDrawable(((Casa) getHost()).getResources(), R.drawable.icon_22_settings), this, true);
            }
        }
    }

    @Override
    public final void onRefresh() {
        // Devices already arrive as DeviceItem rows; this method only attaches listeners and adds
        // headers and footers.
        List<DeviceItem> devices = (List) this.viewModel.devices().getValue();
        if (!devices.isEmpty()) {
            LinkedList items = new LinkedList<>();
            items.add(newSectionHeader());
            for (DeviceItem deviceItem : devices) {
                // Listeners are set again on each refresh, replacing earlier ones: mode 0 for taps
                // and mode 1 for long presses.
                deviceItem.clickListener = new DeviceItemListener2(this, 0);
                deviceItem.longClickListener = new DeviceItemListener2(this, 1);
                items.add(deviceItem);
            }
            items.add(newFooterItem(R.string.local_platform_networks_desc));
            Network2 network2 = ((Domain) ((MessagingHelper) this.viewModel.helper).first).selectedNetwork;
            // The use-network section appears only when a network is selected and its roles are
            // active.
            boolean status = network2 != null && network2.roles.isActive();
            if (status) {
                items.add(newSectionHeader());
                LightingColorFilter colorFilter = DisplayUtils.getColorFilter();
                String useNetwork_title = UiUtils.getString((Casa) getHost(), R.string.bt_use_network);
                Integer i2 = R.drawable.icon_20_bt;
                boolean z = DisplayUtils.isStandard();
                items.add(new SettingItem(colorFilter, i2, null, z, null, true, useNetwork_title, -1, null, 1.0f, new DeviceItemListener2(this, 2)));
                items.add(newFooterItem(R.string.network_noauth_desc));
            }
            submitItems(items);
        } else {
            Casa casa = (Casa) getHost();
            Drawable drawable = UiUtils.getDrawable(casa.getResources(), R.drawable.image_switch_graphics);
            Network2 selectedNetwork = ((Domain) ((MessagingHelper) this.viewModel.helper).first).selectedNetwork;
            EmptyListItem item;
            if (selectedNetwork != null && selectedNetwork.roles.isActive()) {
                // With active roles, the empty screen joins the no-devices title and the no-auth
                // description with three line breaks and offers the use-network action. Otherwise
                // it shows the title only and has no button.
                String network_list_message_title = UiUtils.getString((Casa) getHost(), R.string.local_platform_networks_no_devices_title) + "\n\n\n" + UiUtils.getString((Casa) getHost(), R.string.network_noauth_desc);
                String useNetwork_title2 = UiUtils.getString((Casa) getHost(), R.string.bt_use_network);
                ArrayList arrayList2 = new ArrayList();
                ClickDispatcher clickDispatcher = new ClickDispatcher(18, this);
                item = new EmptyListItem(drawable, -1, network_list_message_title, arrayList2, useNetwork_title2, clickDispatcher);
            } else {
                String network_list_message_title2 = UiUtils.getString((Casa) getHost(), R.string.local_platform_networks_no_devices_title);
                ArrayList arrayList3 = new ArrayList();
                item = new EmptyListItem(drawable, -1, network_list_message_title2, arrayList3, null, null);
            }
            submitItems(Collections.singletonList(item));
        }
    }

    public final void reload() {
        // Loading runs on the helper's ScheduledExecutorService instead of the calling thread.
        MessageDispatcher messageDispatcher = new MessageDispatcher(this.viewModel, 0);
        MessagingHelper messagingHelper = (MessagingHelper) this.viewModel.helper;
        ((ScheduledExecutorService) messagingHelper.third).execute(new ActionTask(messagingHelper, 7, messageDispatcher));
    }

    @Override
    public final void onStart() {
        super.onStart();
        reload();
    }

    /**
     * Builds the options grid: two config rows only when a Bluetooth controller exists, a pair-new
     * row always, and a clear row only when devices are listed.
     */
    @Override
    public final void refresh2() {
        GridHelpDialog dialog = GridHelpDialog.create((Casa) getHost(), this.parentScreen);
        Network2 network2 = ((Domain) ((MessagingHelper) this.viewModel.helper).first).selectedNetwork;
        if (network2 != null && network2.controller.bluetoothController != null) {
            dialog.addIconRow(R.drawable.icon_22_settings, R.string.local_platform_networks_config_contact, UiUtils.TINT);
            dialog.addIconRow(R.drawable.icon_22_settings, R.string.local_platform_networks_config_gateway, UiUtils.TINT);
        }
        dialog.addIconRow(R.drawable.icon_20_bolt, R.string.bt_pair_new, UiUtils.TINT);
        if (!((List) this.viewModel.devices().getValue()).isEmpty()) {
            dialog.addIconRow(2131231044, R.string.message_clear, UiUtils.TINT);
        }
        dialog.show(((Casa) getHost()).getSupportFragmentManager(), "SwitchListPage");
    }

    @Override
    public final void onDeviceChanged(Device device) {
        // Device events without details are ignored; the others reload the list.
        if (device != null && device.getDetails() != null) {
            reload();
        }
    }

    @Override
    public final void onDeviceAdded(Device device) {
        if (device != null && device.getDetails() != null) {
            reload();
        }
    }

    @Override
    public final void onNetworkStateChanged(Network2 network2) {
        // Only events for the currently selected network, compared by identity, cause a reload.
        if (network2 == ((Casa) getHost()).domain.selectedNetwork) {
            reload();
        }
    }

    @Override
    public final void onUnitAdded(Unit unit) {
        reload();
    }

    @Override
    public final void onUnitStateChanged(Unit unit) {
        // Reloads only for switch-like units: battery switches, push buttons, units with at least
        // one push button, or units with a rotary switch. Other unit changes are ignored.
        FixtureType fixtureType = unit.mode.type;
        if (fixtureType == FixtureType.FixtureTypeBatterySwitch || fixtureType == FixtureType.FixtureTypePushButton || unit.mode.pushButtonCount > 0 || unit.mode.hasRotarySwitch) {
            reload();
        }
    }

    @Override
    public final void onUnitRemoved(Unit unit) {
        reload();
    }

    @Override
    public final void onUnitUpdated(Unit unit) {
        reload();
    }

    @Override
    public final void onNetworkInitialized(Network2 network2) {
        if (network2 == ((Casa) getHost()).domain.selectedNetwork) {
            reload();
        }
    }

    @Override
    public final void onClick(View v) {
        if (v.getTag() == "back") {
            hideLoading();
        } else if (v.getTag() == "config") {
            // Removing before observing keeps a single status observer even when config is tapped
            // repeatedly.
            this.viewModel.status().removeObservers(this);
            this.viewModel.status().observe(this, new PageObserver(this, 1));
            MultiHolder loadingDialog = ((Casa) getHost()).ui.getLoadingDialog();
            Casa casa = (Casa) getHost();
            String pleaseWait_title = UiUtils.getString((Casa) getHost(), R.string.message_please_wait_title);
            ((LabelledLoadingView) loadingDialog.primary).setLabelText(pleaseWait_title);
            loadingDialog.refreshView(0, casa, true);
            ((Casa) getHost()).ui.getLoadingDialog().refreshWith((Casa) getHost(), 10000, new ActionCallback2(9, this));
            GenericItemBinding genericItemBinding = this.viewModel;
            MessageDispatcher messageDispatcher = new MessageDispatcher(genericItemBinding, 1);
            MessagingHelper messagingHelper = (MessagingHelper) genericItemBinding.helper;
            Network2 selectedNetwork = ((Domain) messagingHelper.first).selectedNetwork;
            if (selectedNetwork != null) {
                selectedNetwork.controller.bluetoothController.identifyInput(new TaggedDispatcher(messagingHelper, 9, messageDispatcher));
            }
        }
    }

    /** A unit's page opens from here only while this page is shown. */
    public final boolean canShowUnit() {
        return isVisible();
    }

    /**
     * Asks the selected network for the admin role and reports to a ConfigResultConsumer built
     * with the domain's barcodeEnabled flag. With no selected network, the same handler receives
     * an "Access denied." text result instead.
     */
    public final void requestAdminRole() {
        boolean bz = ((Casa) getHost()).domain.barcodeEnabled;
        GenericItemBinding binding = this.viewModel;
        KeyRole keyRole = KeyRole.RoleAdmin;
        ConfigResultConsumer callback = new ConfigResultConsumer(this, bz, 1);
        MessagingHelper helper = (MessagingHelper) binding.helper;
        Network2 net = ((Domain) helper.first).selectedNetwork;
        if (net == null) {
            helper.postResult(new TextItem("Access denied."), new NodeResponseHandler(callback, 2));
        } else {
            net.requireRole(keyRole, new ResultCallback(helper, net, new NodeResponseHandler(callback, 2), 2));
        }
    }
}
