/*
 * Base for list pages that gather fixtures into a caller-supplied list and mark the host
 * activity's UI as navigating while resumed. addDeviceAndLinked adds one fixture through
 * addDevice. Only if that add succeeds does it also add, in strict mode, each non-null id from the
 * fixture's appearance and profile lists, resolved through the activity's domain.
 */
package veldenia.ambi.pages;


import model.Network2;
import veldenia.ambi.ui.Casa;

import java.util.ArrayList;
import java.util.List;

import app.model.Fixture;

public abstract class AbstractCasaPage2 extends CasaListPage {
   public static final int NO_ID = 0;
   public boolean changed;
   public Network2 network;

   public abstract List buildItems();

   public final void addDeviceAndLinked(Fixture dev, ArrayList devices, long now) {
      if (this.addDevice(dev, devices, false, now)) {
         ArrayList appearances = dev.getAppearances();
         ArrayList profiles = dev.getProfiles();
         for (Integer id : (ArrayList<Integer>) appearances) {
            if (id != null) {
               this.addDevice(((Casa) this.getActivity()).domain.getFixture(id), devices, true, now);
            }
         }
         for (Integer id : (ArrayList<Integer>) profiles) {
            if (id != null) {
               this.addDevice(((Casa) this.getActivity()).domain.getFixture(id), devices, true, now);
            }
         }
      }
   }

   /**
    * Example with now at 20000: a linked fixture loaded at 9000 is added (19000 < 20000), and one
    * loaded at 12000 is skipped. A fixture with an id of 65536 or more, or one already in the
    * list, is never added.
    */
   public final boolean addDevice(Fixture fx, ArrayList devices, boolean strict, long now) {
      // linked fixtures are only added again when their data is older than ten seconds
      if (fx != null && fx.fixtureId < 65536 && !devices.contains(fx) && (!strict || fx.loadTime + 10000L < now)) {
         // Each accepted fixture also posts event 37 to the domain, and the true result is what
         // lets addDeviceAndLinked go on to the linked fixtures.
         devices.add(fx);
         ((Casa) this.getActivity()).domain.postEvent(37, fx);
         return true;
      }
      return false;
   }

   @Override
   public void onPause() {
      super.onPause();
      ((Casa) this.getActivity()).ui.navigating = false;
   }

   @Override
   public final void onResume() {
      super.onResume();
      ((Casa) this.getActivity()).ui.navigating = true;
   }
}
