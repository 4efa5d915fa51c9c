/*
 * Serves AbstractCasaPage2 as both an item binder and a confirmation callback. Binding an item
 * marks the page changed, queues a new listener for the same page to run once the cloud connection
 * is ready, and refreshes the page. A positive confirmation sends an init request, then adds the
 * fixtures of the page's items and of the network's units through addDeviceAndLinked. All entries
 * in one pass share one timestamp.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.view.View;

import app.recyclerview.ViewBinder;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SettingItem;
import veldenia.ambi.ui.main.nearby.items.DeviceItem;
import app.cloud.network.ConfirmCallback;
import app.model.Unit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DeviceListener implements ViewBinder, ConfirmCallback {

   public final AbstractCasaPage2 owner;

   public DeviceListener(AbstractCasaPage2 owner) {
      this.owner = owner;
   }

   // ViewBinder implementation

   @Override
   public void bindView(View view, Object data) {
      SettingItem item = (SettingItem) data;
      AbstractCasaPage2 owner = this.owner;
      owner.changed = true;
      ((Casa) owner.requireActivity()).cloudConnector.executeWhenConnected(new DeviceListener(owner));
      owner.refreshIfVisible();
   }

   // ConfirmCallback implementation

   @Override
   public void onConfirm(boolean result) {
      AbstractCasaPage2 owner = this.owner;

      // A negative result does nothing.
      if (result) {
         ((Casa) owner.requireActivity()).domain.sendInitRequest(null);
         ArrayList list = new ArrayList<>();
         // Read once, so every device added in this pass gets the same time.
         long time = System.currentTimeMillis();
         Iterator iter = ((List<DeviceItem>) owner.buildItems()).iterator();
         while (iter.hasNext()) {
            DeviceItem item = (DeviceItem) iter.next();
            // Items with no type, or whose type has no fixture, are skipped.
            if (item.type == null || item.type.getFixture() == null) {
               continue;
            }
            owner.addDeviceAndLinked(item.type.getFixture(), list, time);
         }

         Network2 settings = owner.network;
         if (settings != null) {
            Iterator unitIter = settings.getUnits().iterator();
            while (unitIter.hasNext()) {
               Unit unit = (Unit) unitIter.next();
               // The network is read again for each unit; if it has become null, the unit is still
               // added.
               Network2 currentSettings = owner.network;
               if (currentSettings == null) {
                  owner.addDeviceAndLinked(unit.mode, list, time);
                  continue;
               }

               // On a network that is not a demo, every unit is added.
               if (currentSettings.isDemo() != true) {
                  owner.addDeviceAndLinked(unit.mode, list, time);
                  continue;
               }

               // Demo networks only take units from id 1000 upwards
               if (unit.mode.fixtureId >= 1000) {
                  owner.addDeviceAndLinked(unit.mode, list, time);
                  continue;
               }
            }
         }
      }
   }

}
