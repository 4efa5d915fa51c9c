/*
 * Shows the saved wireless connections of a controller's status as one setting item per SSID and
 * adds new WPA-PSK connections to it. A null network in mWifiConfig counts as no connections in
 * the list, the connected check and the numbering of new names. saveCredentials puts a new config
 * into the network's map under a generated name and exports the settings through the activity's
 * connector; reportError dispatches the first config matching an SSID and then exports again.
 */
package veldenia.ambi.pages;

import android.graphics.LightingColorFilter;

import app.actions.KeyMatchPredicate;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SettingItem;
import app.model.ControllerStatus;
import app.model.InterfaceType;
import app.model.WirelessNetworkConfig;
import app.log.DisplayUtils;

import com.google.android.gms.internal.measurement.P1_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

public class WifiSettingsPage extends NetworkSetupPage {
    public static final int DEFAULT_MODE = 0;

   public static final int DEFAULT_STATE;
   /**
    * Must be set before any item is built or any check runs, since every method dereferences it.
    */
   public ControllerStatus mWifiConfig;

   static {
      DEFAULT_STATE = 0;
   }

   public final void refreshList() {
      this.updatePageState();
   }

   /** The gateway to write the Wi-Fi settings to is not connected: the page shows its state again. */
   public final void onConnectionUnavailable() {
      this.updatePageState();
   }

   @Override
   public final LinkedList createStaticItems() {
      LinkedList items = new LinkedList<>();
      P1_2 network = this.mWifiConfig.network;
      List networks;
      if(network != null) {
         networks = network.k();
      } else {
         networks = Collections.emptyList();
      }

      if(!networks.isEmpty()) {
         for(WirelessNetworkConfig config : (List<WirelessNetworkConfig>) networks) {
            LightingColorFilter filter = DisplayUtils.getColorFilter();
            String ssid = config.ssid;
            Integer icon = 2131231131;
            boolean standard = DisplayUtils.isStandard();
            MenuActionListener listener = new MenuActionListener(this);
            items.add(new SettingItem(filter, icon, null, standard, null, false, ssid, -1, null, 1.0F, listener));
         }
      }

      return items;
   }

   @Override
   public final boolean isBusy() {
      boolean busy;
      // Busy while the status is alive or while a demo device with the same serial is found.
      if(this.mWifiConfig.alive) {
         busy = true;
      } else if(((Casa)this.requireActivity()).bluetoothConnector.findDemoDevice(this.mWifiConfig.serial) != null) {
         busy = true;
      } else {
         busy = false;
      }

      return busy;
   }

   @Override
   public final boolean isConnected() {
      P1_2 network = this.mWifiConfig.network;
      List networks;
      if(network != null) {
         networks = network.k();
      } else {
         networks = Collections.emptyList();
      }

      // Connected means at least one saved wireless connection exists.
      return !networks.isEmpty();
   }

   @Override
   public final void saveCredentials(String ssid, String psk) {
      P1_2 network = this.mWifiConfig.network;
      int count;
      if(network != null) {
         count = network.k().size();
      } else {
         count = 0;
      }

      // Names number from the current count; for example two saved connections give "Wireless
      // connection 3".
      String connectionName = "Wireless connection " + (count + 1);
      InterfaceType interfaceType = InterfaceType.ETHERNET;
      WirelessNetworkConfig config = new WirelessNetworkConfig();
      config.connectionId = connectionName;
      config.type = "802-11-wireless";
      config.interfaceName = "wlan0";
      config.method = "auto";
      config.mayFail = true;
      config.routeMetric = -1;
      config.priority = -1;
      config.ssid = ssid;
      config.psk = psk;
      config.keyMgmt = "wpa-psk";
      config.band = "";
      config.channel = -1;
      P1_2 currentNetwork = this.mWifiConfig.network;
      // The config is stored in the map only when a network exists; the export below runs either
      // way.
      if(currentNetwork != null) {
         ((HashMap)currentNetwork.q).put(connectionName, config);
      }

      ((Casa) this.requireActivity()).rigadoConnector.exportNetworkSettings(this.mWifiConfig, new ActionCallback(this, ssid, psk, config, 0));
   }

   @Override
   public final void reportError(String ssid) {
      P1_2 network = this.mWifiConfig.network;
      Optional match;
      if(network == null) {
         match = Optional.empty();
      } else {
         // Only the first config matching the SSID is dispatched; with no match nothing is
         // dispatched, but the export still runs.
         match = network.k().stream().filter(new KeyMatchPredicate(ssid, 1)).findFirst();
      }

      match.ifPresent(new DispatchConsumer(14, this));
      ((Casa) this.requireActivity()).rigadoConnector.exportNetworkSettings(this.mWifiConfig, new MenuActionListener(this));
   }
}
