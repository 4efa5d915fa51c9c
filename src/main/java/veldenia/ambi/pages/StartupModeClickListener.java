/*
 * Click handler that reports a unit startup mode to its page through onModeSelected. Mode 0 passes
 * the default startup mode, mode 1 the last mode, and any other mode the scene mode.
 */
package veldenia.ambi.pages;

import android.view.View;

import app.model.UnitStartupMode;

public final class StartupModeClickListener implements View.OnClickListener {
   public final int mode;
   public final StartupModePage page;

   public StartupModeClickListener(StartupModePage page, int mode) {
      this.mode = mode;
      this.page = page;
   }

   @Override
   public final void onClick(View view) {
      StartupModePage page;
      switch (this.mode) {
         case 0:
            page = this.page;
            page.onModeSelected(UnitStartupMode.UnitStartupModeDefault);
            return;
         case 1:
            page = this.page;
            page.onModeSelected(UnitStartupMode.UnitStartupModeLast);
            return;
         default:
            page = this.page;
            page.onModeSelected(UnitStartupMode.UnitStartupModeScene);
            return;
      }
   }
}
