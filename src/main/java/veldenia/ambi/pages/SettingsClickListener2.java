/*
 * Serves GatewayDetailPage as swipe-refresh listener, result callback and item binder, with
 * behaviour chosen by mode. Binding opens the gateway settings page in mode 3, or otherwise the
 * Wi-Fi setup page with a mode 5 instance as its poller. In mode 1, results with code 8 are parsed
 * from JSON into a GatewayInfo. Polling stops once the gateway is online or the timeout has
 * passed, and the code is then mapped to the page's refresh state. Other modes either reload the
 * gateway or only show the state. A swipe refresh reloads without forcing.
 */
package veldenia.ambi.pages;

import android.text.TextUtils;
import android.view.View;

import app.recyclerview.ViewBinder;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SettingItem;
import app.cloud.network.ResultCallback;
import types.ControlTypes;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import app.model.GatewayInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public final class SettingsClickListener2 implements OnRefreshListener, ResultCallback, ViewBinder {

   public final int mode;
   public final GatewayDetailPage owner;

   public SettingsClickListener2(GatewayDetailPage owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public void bindView(View view, Object data) {
      GatewayDetailPage owner = this.owner;
      int mode = this.mode;
      SettingItem item = (SettingItem) data;
      switch (mode) {
      case 3: {
         ((GeneralSettingsPage) UI.openPage((Casa) owner.requireActivity(), "GatewaySettingPage",
            GeneralSettingsPage.class, true, true, owner.parentScreen, null, null)).gatewayState = owner.gatewayState;
         return;
      }
      default: {
         WiFiSetupPage page = (WiFiSetupPage) UI.openPage((Casa) owner.requireActivity(), "VeldeniaWiFiPage",
            WiFiSetupPage.class, true, true, owner.parentScreen, null, null);
         page.networkRef = owner.gateway;
         // A mode 5 instance takes the default branch of onResult.
         page.poller = new SettingsClickListener2(owner, 5);
         return;
      }
      }
   }

   @Override
   public void onResult(int code, Object data) {
      // The value used for "not online" in the polling check.
      int notOnline = 0;
      GatewayDetailPage owner = this.owner;
      // Connection type used when no name matches in the loop below.
      int connectionType = 2;
      switch (this.mode) {
      case 1: {
         // Only code 8 is parsed; any other code keeps the previous gateway but still runs the
         // polling check and the state mapping.
         if (code == 8) {
            JSONObject json = (JSONObject) data;
            // optString gives an empty string for missing keys, so absent fields become "" rather
            // than null.
            GatewayInfo info = new GatewayInfo(json.optString("deviceId"));
            JSONObject gatewayJson = json.optJSONObject("gateway");
            if (gatewayJson != null) {
               // Variant fields are filled only when both the gateway and productVariant objects
               // are present.
               JSONObject variant = gatewayJson.optJSONObject("productVariant");
               if (variant != null) {
                  info.name = variant.optString("name");
                  info.productModel = variant.optString("productModel");
                  info.hardwarePlatform = variant.optString("hardwarePlatform");
                  info.manufacturer = variant.optString("manufacturer");
               }
            }

            JSONObject statusJson = json.optJSONObject("status");
            if (statusJson != null) {
               String internetStatus = statusJson.optString("internetStatus");
               // Maps the status text to a value: 1 is "online", 2 is "offline" and 3 is
               // "partial". For example, "partial" gives 3, and an unknown text leaves the loop
               // with 2.
               int[] internetValues = ControlTypes.getValues(3);
               int length = internetValues.length;
               int index = 0;
               int internet;
               while (true) {
                  if (index >= length) {
                     internet = 2;
                     break;
                  }
                  internet = internetValues[index];
                  String name;
                  if (internet != 1) {
                     if (internet != 2) {
                        if (internet != 3) {
                           // A value outside 1 to 3 throws a NullPointerException, because throw
                           // null does.
                           throw null;
                        }
                        name = "partial";
                     } else {
                        name = "offline";
                     }
                  } else {
                     name = "online";
                  }
                  if (TextUtils.equals(name, internetStatus)) {
                     break;
                  }
                  index++;
               }
               info.revision = internet;

               String bleStatus = statusJson.optString("bleConnectionStatus");
               for (int value : ControlTypes.getValues(2)) {
                  String name;
                  if (value != 1) {
                     if (value != 2) {
                        throw null;
                     }
                     name = "disconnected";
                  } else {
                     name = "connected";
                  }
                  if (TextUtils.equals(name, bleStatus)) {
                     break;
                  }
               }

               info.firmware = statusJson.optString("gatewayVersion");
               String typeName = statusJson.optString("connectionType");
               // Value 1 is "wifi" and 2 is "ethernet"; text that matches neither keeps the
               // default of 2.
               for (int value : ControlTypes.getValues(2)) {
                  String name;
                  if (value != 1) {
                     if (value != 2) {
                        throw null;
                     }
                     name = "ethernet";
                  } else {
                     name = "wifi";
                  }
                  if (TextUtils.equals(name, typeName)) {
                     connectionType = value;
                     break;
                  }
               }
               info.status = connectionType;
               info.note = statusJson.optString("connectionName");
            } else {
               // Without a status object, the gateway is stored as offline (2) with connection
               // type 2 and empty version and name.
               info.revision = 2;
               info.firmware = "";
               info.status = 2;
               info.note = "";
            }

            owner.gateway = info;
         }

         // The polling check runs only while a refresh timer exists.
         if (owner.timer != null) {
            long elapsedTimeMs = System.currentTimeMillis() - owner.refreshStartTime;
            GatewayInfo gateway = owner.gateway;
            // Counts as online only when a gateway is stored and its internet value is 1, meaning
            // "online".
            int online = gateway != null && gateway.revision == 1 ? 1 : notOnline;
            // Stop polling once the gateway is online or the timeout has passed
            if (elapsedTimeMs > GatewayDetailPage.TIMEOUT_MS || online != 0) {
               TimerTask refreshTask = owner.refreshTask;
               if (refreshTask != null) {
                  // The task is cancelled and then the timer is purged and cancelled, and both
                  // fields are cleared, so later results skip this block.
                  refreshTask.cancel();
                  owner.refreshTask = null;
               }

               Timer timer = owner.timer;
               if (timer != null) {
                  timer.purge();
                  owner.timer.cancel();
                  owner.timer = null;
               }
            }
         }

         // Runs for every code, success or not, after the gateway and timer have been handled.
         owner.refreshState = owner.mapStatus(code);
         owner.refreshIfVisible();
         return;
      }
      default: {
         // On success the loading overlay is hidden before the reload. Failures only update the
         // displayed state.
         if (code == 8) {
            ((Casa) owner.requireActivity()).ui.getLoadingDialog().refreshWith((Casa) owner.requireActivity(), 0, null);
            // The forced reload runs after the loading dialog has been refreshed.
            owner.refreshGateway(true);
         }
         else {
            owner.refreshState = owner.mapStatus(code);
            owner.refreshIfVisible();
         }

         return;
      }
      }
   }

   @Override
   public void onRefresh() {
      // A swipe reloads the gateway with false, unlike the forced reload after a successful
      // result.
      this.owner.refreshGateway(false);
   }
}
