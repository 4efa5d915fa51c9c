/*
 * One Consumer class serves many callback sites, and the kind given at construction fixes how
 * value and target are cast and used. Kinds 2 to 11 all pass a Float to
 * SliderController.applyValue. Kinds 12 and 13 report success or an error message only while their
 * page is visible. Kind 14 removes a network's entry from a map. Any other kind reads value as a
 * Boolean for a LampPage. A value or target of the wrong type for its kind throws
 * ClassCastException.
 */
package veldenia.ambi.pages;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.model.NetworkConfig;
import app.model.WirelessNetworkConfig;
import scan.ScanEvent;

import java.util.HashMap;
import java.util.function.Consumer;

// Single consumer class whose behaviour is selected by the kind passed to the constructor.
public final class DispatchConsumer implements Consumer {
   public final Object target;
   public final int kind;

   public DispatchConsumer(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void accept(Object value) {
      Object target = this.target;
      switch (this.kind) {
         case 0: {
            ScanEvent event = (ScanEvent) value;
            CameraPage page = (CameraPage) target;
            ((Casa) page.requireActivity()).runOnUiThread(new PageRunnable(0, page));
            StringListener callbacks = page.callbacks;
            if (callbacks != null) {
               callbacks.onResult(event.result.getValue());
            }
            return;
         }
         case 1:
            ((RenameDialogFragment) value).show(((ControlListFragment) target).getChildFragmentManager(), "EnterValue");
            return;
         case 2: {
            // Unboxing a null Float throws NullPointerException.
            float floatValue = (Float) value;
            ((SliderController) target).applyValue(floatValue);
            return;
         }
         case 3: {
            float floatValue = (Float) value;
            ((SliderController) target).applyValue(floatValue);
            return;
         }
         case 4: {
            float floatValue = (Float) value;
            ((SliderController) target).applyValue(floatValue);
            return;
         }
         case 5: {
            float floatValue = (Float) value;
            ((SliderController) target).applyValue(floatValue);
            return;
         }
         case 6: {
            float floatValue = (Float) value;
            ((SliderController) target).applyValue(floatValue);
            return;
         }
         case 7: {
            float floatValue = (Float) value;
            ((SliderController) target).applyValue(floatValue);
            return;
         }
         case 8: {
            float floatValue = (Float) value;
            ((SliderController) target).applyValue(floatValue);
            return;
         }
         case 9: {
            float floatValue = (Float) value;
            ((SliderController) target).applyValue(floatValue);
            return;
         }
         case 10: {
            float floatValue = (Float) value;
            ((SliderController) target).applyValue(floatValue);
            return;
         }
         case 11: {
            float floatValue = (Float) value;
            ((SliderController) target).applyValue(floatValue);
            return;
         }
         case 12: {
            Object result = value;
            FaceplateListPage2 page = (FaceplateListPage2) target;
            // Nothing happens unless isVisible() is true; a null result shows the error string and a
            // non-null one counts as success.
            if (page.isVisible()) {
               if (result != null) {
                  page.nextPage();
               } else {
                  page.showMessage(UiUtils.getString((Casa) page.requireActivity(), 2131821957));
               }
            }
            return;
         }
         case 13: {
            Object result = value;
            NfcReaderPage2 page = (NfcReaderPage2) target;
            if (page.isVisible()) {
               if (result != null) {
                  page.onSuccess();
               } else {
                  page.showMessage(UiUtils.getString((Casa) page.requireActivity(), 2131821957));
               }
            }
            return;
         }
         case 14: {
            NetworkConfig config = (WirelessNetworkConfig) value;
            // A null network registry means there is nothing to remove. Otherwise the entry keyed
            // by the config's connectionId is dropped from its map.
            com.google.android.gms.internal.measurement.P1_2 registry = ((WifiSettingsPage) target).mWifiConfig.network;
            if (registry != null) {
               ((HashMap) registry.q).remove(config.connectionId);
            }
            return;
         }
         default: {
            // Only false posts PageRunnable 11 to the UI thread, and true does nothing. A null
            // value throws on unboxing.
            Boolean flag = (Boolean) value;
            LampPage page = (LampPage) target;
            if (!flag) {
               ((Casa) page.requireActivity()).runOnUiThread(new PageRunnable(11, page));
            }
            return;
         }
      }
   }
}
