/*
 * Handles two rows of a general settings page and receives the interval that the picker returns.
 * In mode 0, bindView opens a dialog whose text field holds the network's external bridge URL and
 * hands it to DialogClickListener mode 7. Any other mode opens the interval picker with a new mode
 * 2 handler as its callback. That handler's onSceneCreated stores the picked value on the network.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.view.View;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SettingItem;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.log.DialogClickListener;
import app.recyclerview.ViewBinder;

public final class GatewaySettingHandler implements ViewBinder, SceneCreateCallback {
   public final int mode;
   public final GeneralSettingsPage page;

   public GatewaySettingHandler(GeneralSettingsPage page, int mode) {
      this.mode = mode;
      this.page = page;
   }

   @Override
   public void bindView(View view, Object item) {
      GeneralSettingsPage page = this.page;
      int mode = this.mode;
      SettingItem settingItem = (SettingItem) item;
      switch (mode) {
         case 0: {
            View rootView = ((Casa) page.getActivity()).getLayoutInflater().inflate(2131492943, null);
            ((TextInputLayout) rootView.findViewById(2131297459)).setHint("Lumora gateway URL");
            TextInputEditText bridgeField = (TextInputEditText) rootView.findViewById(2131297458);
            bridgeField.setText(page.gatewayState.externalBridgeUrl);
            page.showGatewayMessage(UiUtils.getString((Casa) page.getActivity(), 2131821901), "", rootView, new DialogClickListener(page, bridgeField, 7));
            return;
         }
         default: {
            DurationEditPage picker = (DurationEditPage) UI.openPage((Casa) page.getActivity(), "IntervalPickerPage", DurationEditPage.class, true, true, page.parentScreen, null, null);
            String title = UiUtils.getString((Casa) page.getActivity(), 2131821601);
            int interval = page.gatewayState.gwT1;
            // the interval is stored in minutes, the picker works in seconds; one day when unset
            picker.setup(2, title, 1800, 604800, interval != 0 ? interval * 60 : 86400, false, null, new GatewaySettingHandler(page, 2));
            return;
         }
      }
   }

   @Override
   public void onSceneCreated(int seconds, Casa casa) {
      Network2 netw = this.page.gatewayState;
      // Integer division floors the value, which is then clamped: 7200 s gives 120, while 600 s
      // gives 10 and becomes 30. The network is only notified when the stored minutes change.
      int minutes = Math.min(10080, Math.max(30, seconds / 60));
      if (minutes != netw.gwT1) {
         netw.gwT1 = minutes;
         netw.notifyChanged();
      }
   }
}
