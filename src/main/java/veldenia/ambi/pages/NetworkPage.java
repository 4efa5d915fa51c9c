/*
 * Builds a list page for one gateway: a gateway header with its firmware versions, a devices
 * entry, the controller's device items and, when no unit is set and Hue is available, the
 * discovered Hue gateways. setGateway must run before onCreate, because it creates mController and
 * onCreate attaches observers to its data and extra lists. Almost every change callback funnels
 * into reloadData, which sends mNetwork to the controller; onRefresh then reads the controller's
 * lists back into items. The toolbar switches the controller's count between 1 and 2. Device taps
 * either go to a DeviceMenuHandler action or start a Bluetooth connection once the admin role is
 * granted.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.content.DialogInterface;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.View;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SettingItem;
import veldenia.ambi.ui.main.nearby.items.DeviceItem;
import veldenia.ambi.ui.main.nearby.items.GatewayItem;
import veldenia.ambi.util.UiUtils;
import app.ui.handlers.ActionCallback;
import app.ui.handlers.ResultCallback;
import app.ui.handlers.ResultForwarder;
import app.ui.handlers.ConnectionState;
import app.ui.handlers.ListUpdateListener;
import app.device.Device;
import app.bluetooth.gatt.CpuType;
import app.bluetooth.gatt.FirmwareUpdater;
import app.hue.HueGateway;
import app.model.FirmwareGrade;
import app.model.Fixture;
import app.model.KeyRole;
import app.model.MacAddress;
import app.model.MultiStateListener;
import app.model.Unit;
import net.torranor.NetworkSettings;
import app.log.DisplayUtils;
import app.dispatch2.ActionTask;
import types.ControlTypes;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class NetworkPage extends AbstractCasaPage2 implements Refreshable {
   public static final int DEFAULT_MODE;
   /**
    * Unit sent to the controller on every reload; while it is null, onRefresh may add the Hue
    * gateway section.
    */
   public Unit mNetwork;
   /**
    * Created in setGateway with count 1; count holds the list mode and target holds a
    * ConnectionState wrapping the activity's domain and its Bluetooth and Hue connectors.
    */
   public NetworkSettings mController;

   static {
      DEFAULT_MODE = 0;
   }

   /**
    * Starts a Bluetooth fixture configuration for the device, or reports false to the
    * ActionCallback at once when there is no connector or an address is already pending; force is
    * passed through unchanged.
    */
   public static void connectToDevice(NetworkPage page, Device device, boolean force) {
      UiUtils.loading = false;
      NetworkSettings controller = page.mController;
      Unit network = page.mNetwork;
      ActionCallback callback = new ActionCallback(controller, network, 2);
      ConnectionState state = (ConnectionState) controller.target;
      BluetoothConnector connector = (BluetoothConnector) state.bluetooth;
      // Only one connection attempt may be pending at a time
      if(connector == null) {
         callback.onDone(false);
      } else if(state.pendingItems != null) {
         callback.onDone(false);
      } else {
         // Storing the device address marks an attempt as pending, so the null check above rejects
         // later calls while it is set.
         state.pendingItems = device.getAddress2();
         connector.connecting = true;
         BluetoothConnector.updateFixtureConfig(device, network, force, new ResultForwarder(state, callback, 0));
      }
      // Runs on every path, including the rejected ones, so the controller is resent the network
      // either way.
      controller.send(network);
   }

   /**
    * Picks one of three messages for the same titled dialog and buttons; listener handles the
    * positive button.
    */
   public static void showFirmwareDialog(NetworkPage page, Casa casa, Device device, Network2 network, DialogInterface.OnClickListener listener) {
      int messageRes;
      // Order matters: a device that can join wins even when the network is extended grade at
      // protocol 3 or above; a null network always falls through to the last message.
      if(device.canJoinNetwork()) {
         messageRes = 2131821677;
      } else if(network != null && network.grade == FirmwareGrade.FirmwareGradeExtended && network.protocolVersion >= 3) {
         messageRes = 2131821667;
      } else {
         messageRes = 2131821666;
      }

      page.createAlertDialog(UiUtils.getString(casa, 2131821680), UiUtils.getString(casa, messageRes), 2131820677, listener, 2131820638);
   }

   @Override
   public final void onDeviceChanged(Device device) {
      // These device, network, fixture and unit callbacks do nothing beyond reloadData.
      this.reloadData();
   }

   @Override
   public final void onDeviceAdded(Device device) {
      this.reloadData();
   }

   @Override
   public final void onNetworkDeleted(Network2 network) {
      this.reloadData();
   }

   @Override
   public final void onFixtureChanged(Fixture fixture) {
      this.reloadData();
   }

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // Observer 0 watches the device list and observer 1 the gateway list, both with this page as
      // owner; mController is dereferenced here, so setGateway must already have run.
      this.mController.getDataList().observe(this, new ListObserver(this, 0));
      this.mController.getExtraList().observe(this, new ListObserver(this, 1));
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // Observers are removed before the ConnectionState is told to disconnect, so neither list
      // calls back into the page after this.
      this.mController.getDataList().removeObservers(this);
      this.mController.getExtraList().removeObservers(this);
      ((ConnectionState)this.mController.target).disconnect();
   }

   @Override
   public final void loadData() {
      PageActionBar toolbar = this.obtainToolbarController();
      if(toolbar != null) {
         toolbar.setTitle(UiUtils.getString((Casa) this.requireActivity(), 2131820985));
         // A mode of 0 offers the "config" button and 1 offers "list"; any other value shows no
         // trailing button. These tags are what onClick matches.
         int mode = ControlTypes.fromMode(this.mController.count);
         if(mode != 0) {
            if(mode == 1) {
               toolbar.showTrailingText("", "list", UiUtils.getDrawable(((Casa)this.requireActivity()).getResources(), 2131231059), this, Boolean.TRUE);
            }
         } else {
            toolbar.showTrailingText("", "config", UiUtils.getDrawable(((Casa)this.requireActivity()).getResources(), 2131231101), this, Boolean.TRUE);
         }
      }
   }

   @Override
   public final void onRefresh() {
      // The controller's current device items; they must be non-null, since isEmpty and the loop
      // below dereference them.
      List devices = this.buildItems();
      LinkedList items = new LinkedList<>();
      items.add(CasaListPage.newSectionHeader());
      LightingColorFilter filter = DisplayUtils.getColorFilter();
      String gatewayName = ((Casa) this.requireActivity()).domain.updateChannel;
      int fwVersion = ((Casa) this.requireActivity()).domain.firmwareVersion;
      int hwVersion = ((Casa) this.requireActivity()).domain.extendedFirmwareVersion;
      // The gateway's update channel is appended on a second line in brackets only when it differs
      // from the vendor's channel; for example a channel "beta" against a vendor channel "stable"
      // gives the title followed by "\n[ beta ]". A null channel gives the plain title.
      String title = gatewayName != null && !gatewayName.equals(((Casa)this.requireActivity()).appMode.vendorInfo.updateChannel)
            ? UiUtils.getString((Casa) this.requireActivity(), 2131820978) + "\n[ " + gatewayName + " ]"
            : UiUtils.getString((Casa) this.requireActivity(), 2131820978);
      // Two lines, firmware then extended firmware, each formatted only when positive; a value of
      // 0 or less shows "?", so 0 and a positive version give "?" above the formatted version.
      String versions = (new StringBuilder()).append(fwVersion > 0?UiUtils.formatVersion(fwVersion):"?").append('\n').append(hwVersion > 0?UiUtils.formatVersion(hwVersion):"?").toString();
      Integer gatewayIcon = 2131231097;
      boolean standard = DisplayUtils.isStandard();
      ItemMenuHandler gatewayHandler = new ItemMenuHandler(this, 3);
      items.add(new SettingItem(filter, gatewayIcon, null, standard, null, true, title, -1, versions, 1.0F, gatewayHandler));
      boolean empty = devices.isEmpty();
      String devicesTitle = UiUtils.getString((Casa) this.requireActivity(), 2131820968);
      SettingItem devicesItem;
      // With no devices the entry is drawn at half alpha with the dimmed filter and gets no click
      // listener. Otherwise it is at full alpha, shows a badge when changed is set, and opens
      // through DeviceListener.
      if(empty) {
         int color = ((Casa) this.requireActivity()).getResources().getColor(2131099706, null);
         LightingColorFilter dimmedFilter = UiUtils.dimmedColorFilter;
         Integer icon = 2131231014;
         boolean dimmedStandard = DisplayUtils.isStandard();
         devicesItem = new SettingItem(dimmedFilter, icon, null, dimmedStandard, null, false, devicesTitle, color, null, 0.5F, null);
      } else {
         int color = ((Casa) this.requireActivity()).getResources().getColor(2131100555, null);
         LightingColorFilter deviceFilter = DisplayUtils.getColorFilter();
         Integer icon = 2131231014;
         Integer badge;
         if(this.changed) {
            badge = Integer.valueOf(2131231010);
         } else {
            badge = null;
         }

         boolean deviceStandard = DisplayUtils.isStandard();
         boolean changed = this.changed;
         DeviceListener listener = new DeviceListener(this);
         devicesItem = new SettingItem(deviceFilter, icon, null, deviceStandard, badge, changed, devicesTitle, color, null, 1.0F, listener);
      }

      items.add(devicesItem);
      items.add(newFooterItem(2131820969));
      items.add(newHeaderItem(2131820967));
      for(DeviceItem item : (List<DeviceItem>) devices) {
         // Only items with a type and an alpha above 0.5 get a menu handler here; the rest are
         // added as they came.
         if(item.type != null && item.alpha > 0.5F) {
            item.clickListener = new ItemMenuHandler(this, 1);
         }
         items.add(item);
      }

      // Chooses the first footer only when the connector counts devices but none reached the list;
      // every other case, including no devices anywhere, gets the second one.
      if(((Casa) this.requireActivity()).bluetoothConnector.getDeviceCount() > 0 && devices.isEmpty()) {
         items.add(newFooterItem(2131820970));
      } else {
         items.add(newFooterItem(2131820980));
      }

      if(this.mNetwork == null && ((Casa) this.requireActivity()).domain.isHueAvailable()) {
         items.add(newHeaderItem(2131820979));
         // The extra list's value must be non-null here, since it is iterated and checked for
         // emptiness.
         List gateways = (List)this.mController.getExtraList().getValue();
         for(GatewayItem item : (List<GatewayItem>) gateways) {
            item.clickListener = new ItemMenuHandler(this, 2);
            items.add(item);
         }

         // The closing footer differs between having gateways and having none.
         if(!gateways.isEmpty()) {
            items.add(newFooterItem(2131820981));
         } else {
            items.add(newFooterItem(2131820971));
         }
      }

      this.submitItems(items);
   }

   @Override
   public final List buildItems() {
      // The controller's current device list, which onRefresh turns into rows.
      return (List)this.mController.getDataList().getValue();
   }

   @Override
   public final void onStart() {
      super.onStart();
      this.refreshIfVisible();
      this.reloadData();
      // Queues a kind 2 ActionTask with a ListUpdateListener on the connection state's executor
      // rather than running it inline; onClick repeats this step after a mode change.
      NetworkSettings controller = this.mController;
      ListUpdateListener listener = new ListUpdateListener(controller, 1);
      ConnectionState state = (ConnectionState) controller.target;
      ((ScheduledExecutorService)state.resultHandler).execute(new ActionTask(state, 2, listener));
   }

   @Override
   public final void onPause() {
      super.onPause();
      this.reloadData();
   }

   /**
    * Replaces any earlier controller with a new one in mode 1, built from the activity's domain
    * and its Bluetooth and Hue connectors.
    */
   public final void setGateway(Casa casa, Network2 network) {
      this.network = network;
      this.mController = new NetworkSettings(1, new ConnectionState(casa.domain, casa.bluetoothConnector, casa.hueConnector));
   }

   public final void reloadData() {
      // mNetwork may be null; it is sent as it is.
      this.mController.send(this.mNetwork);
   }

   @Override
   public final void onClick(View view) {
      // "back" pops this page. "list" and "config" set the controller's count to 1 or 2, then
      // reload and queue the same update task as onStart. Tapping the mode that is already active
      // does nothing.
      if(view.getTag() == "back") {
         ((Casa) this.requireActivity()).getSupportFragmentManager().popBackStack();
         return;
      }
      if(view.getTag() == "list") {
         NetworkSettings controller = this.mController;
         Unit network = this.mNetwork;
         if(controller.count != 1) {
            controller.count = 1;
            controller.send(network);
            ListUpdateListener listener = new ListUpdateListener(controller, 1);
            ConnectionState state = (ConnectionState) controller.target;
            ((ScheduledExecutorService)state.resultHandler).execute(new ActionTask(state, 2, listener));
         }
         return;
      }
      if(view.getTag() == "config") {
         NetworkSettings controller = this.mController;
         Unit network = this.mNetwork;
         if(controller.count != 2) {
            controller.count = 2;
            controller.send(network);
            ListUpdateListener listener = new ListUpdateListener(controller, 1);
            ConnectionState state = (ConnectionState) controller.target;
            ((ScheduledExecutorService)state.resultHandler).execute(new ActionTask(state, 2, listener));
         }
      }
   }

   @Override
   public final void onNetworkConnected() {
      this.reloadData();
   }

   // Picks the firmware state reported for the selected device and network
   public final void onDeviceClicked(Casa casa, View view, Device device, Network2 network) {
      // A null device or a missing controller leaves the tap without effect.
      if(device != null) {
         NetworkSettings controller = this.mController;
         if(controller != null) {
            DeviceMenuHandler handler = new DeviceMenuHandler(this, casa, view, 1);
            // With no network, the handler gets action 3. An extended-grade network at protocol 3
            // or above with an nRF51 device gets action 2, because the inner test then always
            // holds.
            if(network == null || network.protocolVersion >= 3 && device.getCpu() == CpuType.CPU_nRF51 && network.grade == FirmwareGrade.FirmwareGradeExtended) {
               if(network != null && network.protocolVersion >= 3) {
                  handler.handleMenuAction(2, device, network);
               } else {
                  handler.handleMenuAction(3, device, network);
               }
            } else {
               // Mode ordinals 4 and 5 send action 1 unless the device uses long range; for
               // example ordinal 5 with a device that doesn't use long range goes to action 1.
               int stateIndex = network.mode.ordinal();
               if(stateIndex != 4 && stateIndex != 5 || device.usesLongRange()) {
                  // A compatibility result of 3 goes on toward joining; 2 maps to action 5 and any
                  // other value to action 4.
                  if(device.checkNetworkCompatibility(network) != 3) {
                     if(device.checkNetworkCompatibility(network) == 2) {
                        handler.handleMenuAction(5, device, network);
                     } else {
                        handler.handleMenuAction(4, device, network);
                     }
                  } else if(device.isReachable() && device.canJoinNetwork()) {
                     UiUtils.loading = false;
                     KeyRole role = KeyRole.RoleAdmin;
                     BluetoothConnectCallback callback = new BluetoothConnectCallback(this, device, network, true);
                     // The admin role is checked on this page's network, not on the clicked one;
                     // without it the callback gets false at once.
                     Network2 current = this.network;
                     if(current != null) {
                        current.requireRole(role, callback);
                     } else {
                        callback.onDone(false);
                     }
                  } else {
                     handler.handleMenuAction(6, device, network);
                  }
               } else {
                  handler.handleMenuAction(1, device, network);
               }
            }
         }
      }
   }

   @Override
   public final void refresh2() {
      GridHelpDialog dialog = GridHelpDialog.create((Casa) this.requireActivity(), this.parentScreen);
      LightingColorFilter filter = UiUtils.iconColorFilter;
      dialog.addIconRow(2131231008, 2131821196, filter);
      dialog.addIconRow(2131231008, 2131821197, filter);
      dialog.addIconRow(2131231127, 2131821199, filter);
      dialog.addIconRow(2131231123, 2131821198, filter);
      // The two Hue rows appear only when the domain has Hue available; the rows above and below
      // are always shown.
      if(((Casa) this.requireActivity()).domain.isHueAvailable()) {
         dialog.addIconRow(2131231131, 2131821194, filter);
         dialog.addIconRow(2131231131, 2131821195, filter);
      }

      dialog.addIconRow(2131231014, 2131821193, filter);
      dialog.show(((Casa)this.requireActivity()).getSupportFragmentManager(), "FixturePageHelp");
   }

   // Configuring a gateway of an open network requires the admin role
   public final void showGatewayDialog(View view, HueGateway gateway) {
      Network2 current = this.network;
      if(current != null) {
         KeyRole role = KeyRole.RoleAdmin;
         // With a network, the gateway dialog waits for the admin role through a kind 7
         // ResultCallback that carries the view and gateway.
         ResultCallback callback = new ResultCallback(this, view, gateway, 7);
         if(current != null) {
            current.requireRole(role, callback);
         } else {
            callback.onDone(false);
         }
      } else {
         // Without a network the gateway page opens directly at 320 by 400, seeded with the
         // gateway, no unit and an empty selection list.
         ConnectingPage page = (ConnectingPage)UI.openPage((Casa) this.requireActivity(), "HueGatewayPage", ConnectingPage.class, true, true, this, view, BaseScreenFragment.rectOf(320, 400));
         page.gateway = gateway;
         page.selectedUnit = null;
         page.selectedUnits = new ArrayList<>();
      }
   }

   @Override
   public final void onUnitUpdated(Unit unit) {
      this.reloadData();
   }

   public final void showUpdateDialog(Casa casa, View view, Device device, Fixture fixture, FirmwareGrade grade, boolean force, boolean silent) {
      if(device == null) {
         return;
      }
      // Stops here when a network upgrade dialog was shown instead.
      if(UI.showNetworkUpgradeIfNeeded(casa, device.getNetwork(), this, view, 11)) {
         return;
      }
      Unit unit = device.getUnit();
      FirmwareUpdater updater = new FirmwareUpdater(device, fixture, grade, force, silent);
      UpdatePage page = (UpdatePage)UI.openPage(casa, "UpdatePage", UpdatePage.class, true, true, this, view, BaseScreenFragment.rectOf(320, 440));
      // Updater and page point at each other, so both links are set right after the page opens.
      page.updateState = updater;
      updater.page = page;
      // A progress listener is attached only when the device has a unit, a fixture is given and it
      // differs from the unit's mode.
      if(unit != null && fixture != null && fixture != unit.mode) {
         page.progressListener = new MultiStateListener(unit, fixture);
      }
   }

   @Override
   public final void onDeviceOnline() {
      this.reloadData();
   }

   /** The item chosen on the page, if any; cleared when the page is opened for a network. */
   public Object selection;
   /** The page's state when it was opened, to tell later whether anything changed. */
   public Object initialState;

   /** The network and selection the page shows now, as one comparable value. */
   public final Object currentState() {
      // Arrays.asList compares element by element, so two states are equal when both network and
      // selection are equal, nulls included.
      return java.util.Arrays.asList(this.network, this.selection);
   }
}
