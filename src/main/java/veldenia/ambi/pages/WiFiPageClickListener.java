/*
 * Adapter that serves WiFiSetupPage as both a view binder and a value receiver, with behaviour
 * chosen by the mode given at construction. In bindView, mode 0 opens the gateway dialog with an
 * inflated input layout, a text watcher and a lifecycle observer; any other mode treats the item
 * as a RadioButtonItem and stores its title as the selected SSID. In update, mode 1 reports a
 * connection result, and any other mode, including 0, replaces the page's scan results. So the
 * same instance reacts differently in the two methods.
 */
package veldenia.ambi.pages;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.actions.FloatBuilder;
import app.log.DialogClickListener;
import app.log.SoftInputDialogFragment;
import app.recyclerview.ViewBinder;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.RadioButtonItem;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;

import java.util.List;

public final class WiFiPageClickListener implements ViewBinder {
   public final int mode;
   public final WiFiSetupPage page;

   public WiFiPageClickListener(WiFiSetupPage page, int mode) {
      this.mode = mode;
      this.page = page;
   }

   @Override
   public void bindView(View view, Object item) {
      WiFiSetupPage page;
      switch(this.mode) {
      case 0:
         page = this.page;
         FloatBuilder binding = FloatBuilder.inflate(((Casa)page.getActivity()).getLayoutInflater());
         String title = UiUtils.getString((Casa)page.getActivity(), 2131821172);
         DialogClickListener clickListener = new DialogClickListener(page, 3, binding);
         // The dialog is shown with an empty initial text, and its button reports to a
         // DialogClickListener that holds the same binding.
         SoftInputDialogFragment dialog = page.showGatewayDialog(title, "", (ConstraintLayout)binding.root, 2131821168, clickListener);
         TextChangeListener2 watcher = new TextChangeListener2(page, binding, dialog);
         ((TextInputEditText)binding.input).addTextChangedListener(watcher);
         // The observer is tied to the dialog's lifecycle, so it follows the dialog as it opens
         // and closes.
         dialog.getLifecycle().addObserver(new WiFiSetupPage$1(page, dialog));
         break;
      default:
         RadioButtonItem radioItem = (RadioButtonItem)item;
         page = this.page;
         page.selectedSsid = radioItem.title;
         // The page is refreshed after the SSID is stored, so the redraw shows the new selection.
         page.refreshIfVisible();
      }

   }

   public void update(Object value) {
      WiFiSetupPage page = this.page;
      switch(this.mode) {
      case 1:
         // Unboxing throws NullPointerException if value is null.
         boolean connected = (Boolean)value;
         page.onConnectResult(connected);
         break;
      default:
         List results = (List)value;
         // The list is cleared before adding, so the results replace the old ones rather than
         // adding to them; setState(1) follows once the list is complete.
         page.scanResults.clear();
         page.scanResults.addAll(results);
         page.setState(1);
      }

   }
}
