/*
 * Detail screen for one network's gateway. It fetches the gateway through the activity's gateway
 * connector, keeps progress in refreshState, and rebuilds its list in onRefresh from the category
 * ControlTypes gives for that state. refreshGateway and unpair set the state, redraw, and then
 * start a request whose result arrives through SettingsClickListener2 with mode 1 or 2. onStart
 * installs the pull-to-refresh listener and starts the first fetch, while onStop cancels the
 * refresh task and the timer. Toolbar actions come back through onClick by view tag, and list
 * actions through listener objects carrying a mode number.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import veldenia.ambi.core.view.recyclerView.CustomSwipeRefreshLayout;
import veldenia.ambi.gateway.cloud.GatewayConnector;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SettingItem;
import veldenia.ambi.util.UiUtils;

import java.net.URL;
import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import app.log.DisplayUtils;
import app.model.GatewayInfo;
import app.cloud.network.ApiHttpRequest;
import app.cloud.network.ListenerAdapter;
import app.cloud.network.ScopedCallback;
import app.tasks.DispatchTask;
import types.ControlTypes;

import org.json.JSONObject;

public class GatewayDetailPage extends GatewayBasePage {
   public static final int NO_ID = 0;
   /**
    * Five seconds in milliseconds (5000), set in the static initializer.
    */
   public static final long INITIAL_DELAY_MS;
   /**
    * Ninety seconds in milliseconds (90000), set in the static initializer.
    */
   public static final long TIMEOUT_MS;
   public GatewayInfo gateway;
   public DispatchTask refreshTask;
   public long refreshStartTime;
   /**
    * Set to 1 by refreshGateway(true), to 2 by refreshGateway(false) and to 3 by unpair. loadData
    * shows its toolbar actions only for 1, and onRefresh and mapStatus branch on this value.
    */
   public int refreshState;
   /**
    * While non-null, onRefresh shows the status row with a spinning refresh icon instead of the
    * revision-based status; onStop cancels and clears it.
    */
   public Timer timer;

   @Override
   public final void loadData() {
      PageActionBar actions = this.obtainToolbarController();
      if (actions != null) {
         actions.setTitle(UiUtils.getString((Casa) this.getActivity(), 2131821583));
         if (this.refreshState == 1) {
            Drawable refreshIcon = UiUtils.getDrawable(((Casa) this.getActivity()).getResources(), 2131231113);
            Boolean visible = Boolean.TRUE;
            actions.showTrailingImage("refresh", refreshIcon, this, visible);
            actions.showTrailingPair("", "trash", UiUtils.getDrawable(((Casa) this.getActivity()).getResources(), 2131231125), this, visible);
         }
      }
   }

   @Override
   public final void onRefresh() {
      int category = ControlTypes.getCategory(this.refreshState);
      switch (category) {
         case 0: {
            LightingColorFilter filter = DisplayUtils.getColorFilter();
            LinkedList list = new LinkedList<>();
            list.add(newHeaderItem(2131821127));
            String networkTitle = UiUtils.getString((Casa) this.getActivity(), 2131821103);
            Integer networkIcon = 2131231060;
            boolean networkStandard = DisplayUtils.isStandard();
            String networkName = this.gatewayState.name;
            list.add(new SettingItem(filter, networkIcon, null, networkStandard, null, false, networkTitle, -1, networkName, 1.0F, null));
            String idTitle = UiUtils.getString((Casa) this.getActivity(), 2131822099);
            Integer idIcon = 2131231037;
            boolean idStandard = DisplayUtils.isStandard();
            String deviceId = this.gateway.deviceId;
            list.add(new SettingItem(filter, idIcon, null, idStandard, null, false, idTitle, -1, deviceId, 1.0F, null));
            String statusTitle = UiUtils.getString((Casa) this.getActivity(), 2131821158);
            boolean statusStandard = DisplayUtils.isStandard();
            RotateAnimation animation;
            Integer statusIcon;
            String statusText;
            if (this.timer != null) {
               // spinning refresh icon while a check is running
               animation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
               // The rotation uses relative pivots of 0.5, so the icon turns about its own centre,
               // one turn every two seconds, and repeat count -1 keeps it turning without end.
               animation.setDuration(TimeUnit.SECONDS.toMillis(2L));
               animation.setRepeatCount(-1);
               animation.setFillAfter(true);
               animation.setInterpolator(new LinearInterpolator());
               statusIcon = 2131231113;
               statusText = UiUtils.getString((Casa) this.getActivity(), 2131821116);
            } else {
               int icon;
               // Revision 1, 2 or 3 picks the status icon here and the matching text below. Any
               // other revision reaches throw null, which raises a NullPointerException and stops
               // the list build.
               switch (this.gateway.revision) {
                  case 1:
                     icon = 2131231108;
                     break;
                  case 2:
                     icon = 2131231106;
                     break;
                  case 3:
                     icon = 2131231107;
                     break;
                  default:
                     throw null;
               }
               statusIcon = icon;
               Casa casa = (Casa) this.getActivity();
               int text;
               switch (this.gateway.revision) {
                  case 1:
                     text = 2131821111;
                     break;
                  case 2:
                     text = 2131821110;
                     break;
                  case 3:
                     text = 2131821113;
                     break;
                  default:
                     throw null;
               }
               statusText = UiUtils.getString(casa, text);
               animation = null;
            }
            list.add(new SettingItem(filter, statusIcon, animation, statusStandard, null, false, statusTitle, -1, statusText, 1.0F, null));
            String firmwareTitle = UiUtils.getString((Casa) this.getActivity(), 2131821165);
            Integer firmwareIcon = 2131231047;
            boolean firmwareStandard = DisplayUtils.isStandard();
            String firmware = this.gateway.firmware;
            list.add(new SettingItem(filter, firmwareIcon, null, firmwareStandard, null, false, firmwareTitle, -1, firmware, 1.0F, null));
            list.add(newHeaderItem(2131822061));
            String modeTitle = UiUtils.getString((Casa) this.getActivity(), 2131821119);
            GatewayInfo gateway = this.gateway;
            Casa casa = (Casa) this.getActivity();
            String modeText;
            // Only revision 1 gateways show a mode, picked by status 1 or 2, and any other status
            // throws as above. Other revisions show an empty value.
            if (gateway.revision == 1) {
               int text;
               switch (gateway.status) {
                  case 1:
                     text = 2131821106;
                     break;
                  case 2:
                     text = 2131821105;
                     break;
                  default:
                     throw null;
               }
               modeText = UiUtils.getString(casa, text);
            } else {
               modeText = "";
            }
            list.add(new SettingItem(null, null, null, false, null, false, modeTitle, -1, modeText, 1.0F, null));
            String noteTitle = UiUtils.getString((Casa) this.getActivity(), 2131821118);
            String note = this.gateway.note;
            list.add(new SettingItem(null, null, null, false, null, false, noteTitle, -1, note, 1.0F, null));
            list.add(newHeaderItem(2131821155));
            String checkTitle = UiUtils.getString((Casa) this.getActivity(), 2131821156);
            Integer checkIcon = 2131231097;
            boolean checkStandard = DisplayUtils.isStandard();
            // A click on the check row arrives as SettingsClickListener2 mode 3, and a click on
            // the remove row as mode 4.
            SettingsClickListener2 checkListener = new SettingsClickListener2(this, 3);
            list.add(new SettingItem(filter, checkIcon, null, checkStandard, null, true, checkTitle, -1, null, 1.0F, checkListener));
            GatewayInfo current = this.gateway;
            // The remove row is offered unless the gateway is revision 1.
            if (current == null || current.revision != 1) {
               String removeTitle = UiUtils.getString((Casa) this.getActivity(), 2131821177);
               Integer removeIcon = 2131231131;
               boolean removeStandard = DisplayUtils.isStandard();
               SettingsClickListener2 removeListener = new SettingsClickListener2(this, 4);
               list.add(new SettingItem(filter, removeIcon, null, removeStandard, null, true, removeTitle, -1, null, 1.0F, removeListener));
            }
            list.add(CasaListPage.newSectionFooter());
            this.submitItems(list);
            break;
         }
         case 1:
            this.submitItems(this.newProgressItem(UiUtils.getString((Casa) this.getActivity(), 2131821109)));
            break;
         case 2:
            this.submitItems(this.newProgressItem(UiUtils.getFormattedString((Casa) this.getActivity(), 2131821115, this.gateway.deviceId, this.gatewayState.name)));
            break;
         case 3:
            this.submitItems(this.buildEmptyListWithLocationAction());
            break;
         case 4: {
            String timeoutMsg = UiUtils.getString((Casa) this.getActivity(), 2131821138);
            this.submitItems(this.buildEmptyListWithFormattedMessage(new PageClickListener(this, 0), timeoutMsg));
            break;
         }
         case 5: {
            String offlineMsg = UiUtils.getString((Casa) this.getActivity(), 2131821164);
            this.submitItems(this.buildEmptyListWithFormattedMessage(new PageClickListener(this, 1), offlineMsg));
            break;
         }
      }
   }

   @Override
   public final void onStart() {
      super.onStart();
      SettingsClickListener2 listener = new SettingsClickListener2(this, 0);
      ((CustomSwipeRefreshLayout) this.binding.swipeRefreshLayout).setOnRefreshListener(listener);
      this.refreshGateway(this.gateway != null);
   }

   @Override
   public final void onStop() {
      super.onStop();
      if (this.refreshTask != null) {
         this.refreshTask.cancel();
         this.refreshTask = null;
      }

      if (this.timer != null) {
         this.timer.purge();
         this.timer.cancel();
         this.timer = null;
      }
   }

   @Override
   public final void onClick(View view) {
      // Tags are compared with ==. This matches because the string literals set in loadData and
      // the ones here are the same interned constants; a tag string built at run time would not
      // match.
      if (view.getTag() == "trash") {
         String title = UiUtils.getString((Casa) this.getActivity(), 2131822097);
         String msg = UiUtils.getFormattedString((Casa) this.getActivity(), 2131822096, this.gatewayState.name);
         // Trash only asks for confirmation, and DialogActionListener mode 2 handles the answer.
         this.showGatewayMessage(title, msg, null, new DialogActionListener(2, this));
         return;
      }
      if (view.getTag() == "refresh") {
         this.refreshGateway(false);
         return;
      }
      if (view.getTag() == "back") {
         this.showLoadFailure();
      }
   }

   @Override
   public final void onConnectionStateChanged(int state) {
      this.refreshGateway(false);
   }

   public final void refreshGateway(boolean hasGateway) {
      // The state is set and the page redrawn before the request starts, so a progress row shows
      // while the request runs.
      this.refreshState = hasGateway ? 1 : 2;
      this.refreshIfVisible();
      GatewayConnector connector = ((Casa) this.getActivity()).gatewayConnector;
      Network2 network = this.gatewayState;
      connector.getGateway(network, network.gatewayToken, new SettingsClickListener2(this, 1));
   }

   /**
    * Maps a state to a result code through its category. Category 5 gives 4 and category 7 gives
    * 1; any other category gives 6, or 5 while refreshState is 2.
    */
   public final int mapStatus(int state) {
      int category = ControlTypes.getCategory(state);
      int ret = 5;
      if (category != 5) {
         if (category != 7) {
            if (this.refreshState != 2) {
               ret = 6;
            }
         } else {
            ret = 1;
         }
      } else {
         ret = 4;
      }
      return ret;
   }

   public final void unpair() {
      // State 3 shows its empty screen while the unpair request runs.
      this.refreshState = 3;
      this.refreshIfVisible();
      GatewayConnector connector = ((Casa) this.getActivity()).gatewayConnector;
      Network2 network = this.gatewayState;
      String deviceId = this.gateway.deviceId;
      SettingsClickListener2 listener = new SettingsClickListener2(this, 2);
      ScopedCallback callback = new ScopedCallback(network, listener);
      if (connector.hasNetwork()) {
         try {
            // the network's own token takes precedence over the account token
            String token = !TextUtils.isEmpty(network.session) ? network.session : connector.domain.user.session;
            // new URL(base, spec) resolves the path against baseUrl as a relative reference, so a
            // base path without a trailing slash has its last segment replaced.
            URL url = new URL(connector.baseUrl, "gateways/" + deviceId + "/unpair");
            ApiHttpRequest request = new ApiHttpRequest(url, 0);
            request.session = token;
            request.method = "POST";
            request.apiVersion = "v1";
            request.setJsonBody(new JSONObject().put("entityId", network.id).put("uuid", network.uuid));
            // Success and error both reach the same ScopedCallback, told apart by ListenerAdapter
            // mode 1 and mode 2.
            request.responseHandler = new ListenerAdapter(callback, 1);
            request.errorCallback = new ListenerAdapter(callback, 2);
            request.dispatch(request, false);
         } catch (Exception e) {
            // A failure while building or sending the request is reported as result 1; a connector
            // without a network reports result 6 below.
            callback.onResult(1, null);
         }
      } else {
         callback.onResult(6, null);
      }
   }

   static {
      TimeUnit unit = TimeUnit.SECONDS;
      INITIAL_DELAY_MS = unit.toMillis(5L);
      TIMEOUT_MS = unit.toMillis(90L);
   }
}
