/*
 * Receives a Boolean result as a Consumer and has the stored Parameter bind its label into the
 * page's activity, content view and unit; the cast fails on any non-Boolean value.
 */
package veldenia.ambi.pages;

import android.view.View;

import veldenia.ambi.ui.Casa;
import java.util.function.Consumer;
import app.model.Parameter;
import app.model.Unit;

public final class GatewayActionListener implements Consumer {

   public final LampPage page;
   public final Parameter parameter;

   public GatewayActionListener(LampPage page, Parameter parameter) {
      this.page = page;
      this.parameter = parameter;
   }

   @Override
   public final void accept(Object value) {
      Boolean granted = (Boolean)value;
      LampPage page = this.page;
      Casa casa = (Casa)page.requireActivity();
      View view = page.contentView;
      Unit unit = page.unit;
      // The page's view and unit are read when the callback fires, not when the listener is built,
      // so they must be set by then.
      this.parameter.bindLabel(casa, view, null, unit);
   }
}
