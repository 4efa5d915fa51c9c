/*
 * Serves GatewayPairPage both as the binder for its gateway radio rows and as the callback for the
 * pairing request. Code 8 opens the gateway detail page with the pairing page's gatewayState;
 * every other code becomes a page state through setState.
 */
package veldenia.ambi.pages;

import android.text.TextUtils;
import android.view.View;

import app.recyclerview.ViewBinder;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.RadioButtonItem;
import app.log.DeviceLog;
import app.cloud.network.ResultCallback;
import types.ControlTypes;

import org.json.JSONException;
import org.json.JSONObject;

public final class GatewayPairingListener implements ViewBinder, ResultCallback {
   public final GatewayPairPage page;

   public GatewayPairingListener(GatewayPairPage page) {
      this.page = page;
   }

   @Override
   public void bindView(View view, Object item) {
      RadioButtonItem radioItem = (RadioButtonItem)item;
      GatewayPairPage page = this.page;
      // The selected row's title (the gateway name) becomes the gateway to pair; the page is only redrawn if it is
      // visible.
      page.gatewayId = radioItem.title;
      page.refreshIfVisible();
   }

   @Override
   public void onResult(int code, Object data) {
      GatewayPairPage page = this.page;
      if(code == 8) {
         ((Casa)page.requireActivity()).ui.getLoadingDialog().refreshWith((Casa)page.requireActivity(), 0, null);
         GatewayDetailPage detailPage = (GatewayDetailPage)UI.openPage((Casa)page.requireActivity(), "VeldeniaGatewayPage", GatewayDetailPage.class, true, true, page.parentScreen, null, null);
         // The detail page gets the same gatewayState object that the pairing page held.
         detailPage.gatewayState = page.gatewayState;
      } else {
         // Type 5 maps to state 7, type 7 keeps state 1, and any type other than 4 gives 10.
         int type = ControlTypes.typeOf(code);
         int state = 1;
         if(type == 4) {
            // The error body decides between the "already paired" state and the details-based one
            try {
               JSONObject object;
               if(data instanceof String) {
                  object = new JSONObject((String)data);
               } else {
                  object = new JSONObject();
               }

               int result = 8;
               // The already-paired error gives 8; otherwise the digits in details decide, so
               // "code 1" gives 8 and any other number, or none, gives 9.
               if(!TextUtils.equals(object.optString("error"), "gateway-already-paired")) {
                  String details = object.optString("details", "").trim().replaceAll("\\D", "");
                  if((!TextUtils.isEmpty(details) ? Integer.parseInt(details) : 0) != 1) {
                     result = 9;
                  }
               }

               state = result;
            } catch (JSONException e) {
               DeviceLog.error("Failed to parse error message", e);
            }
         } else if(type == 5) {
            state = 7;
         } else if(type != 7) {
            state = 10;
         }

         page.setState(state);
      }

   }
}
