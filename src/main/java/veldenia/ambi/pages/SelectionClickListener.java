/*
 * Click handler for a photo page's unit selection, applied to the page model one project unit at a
 * time. Mode 0 adds every unit and mode 1 removes every unit. Any other mode adds the units that
 * the model's scene has as members and removes the rest, so units outside the scene that were
 * selected before are dropped.
 */
package veldenia.ambi.pages;


import app.model.Scene;
import android.view.View;

import java.util.ArrayList;

import app.model.Unit;

public final class SelectionClickListener implements View.OnClickListener {
   public final int mode;
   public final BigPhotoPage page;

   public SelectionClickListener(BigPhotoPage page, int mode) {
      this.mode = mode;
      this.page = page;
   }

   @Override
   public final void onClick(View view) {
      BigPhotoPage page;
      switch (this.mode) {
         case 0:
            page = this.page;
            for (Unit u : (ArrayList<Unit>) page.project.getUnits()) {
               page.model.addUnit(u);
            }
            return;
         case 1:
            page = this.page;
            for (Unit u : (ArrayList<Unit>) page.project.getUnits()) {
               page.model.removeUnit(u);
            }
            return;
         default:
            page = this.page;
            // select exactly the units that belong to the scene
            for (Unit un : (ArrayList<Unit>) page.project.getUnits()) {
               if (((Scene) page.model.scene).hasMember(un)) {
                  page.model.addUnit(un);
               } else {
                  page.model.removeUnit(un);
               }
            }
            return;
      }
   }
}
