/*
 * Completion callback for device pairing, whose mode is fixed by which constructor overload built
 * it. With (page, project, activity) it is mode 0; on success it clears the fragment's pending and
 * done lists, stores the project as the selected network and resets the index. It then queues
 * every selected device whose compatibility check returns 3 and posts ActionTask 18 to the
 * activity's UI thread. With (page, activity, project) it is mode 1; on success it opens a
 * NearestDevicePage and hands it the project and the fragment. A false result does nothing in
 * either mode.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import app.bluetooth.gatt.DoneCallback;
import app.device.Device;
import app.dispatch2.ActionTask;
import veldenia.ambi.ui.Casa;

import java.util.ArrayList;

public final class PairingCallback implements DoneCallback {
   public final DeviceAssignFragment page;
   public final Casa activity;
   public final int mode;
   public final Network2 project;

   public PairingCallback(DeviceAssignFragment page, Casa activity, Network2 project) {
      this.mode = 1;
      this.page = page;
      this.activity = activity;
      this.project = project;
   }

   public PairingCallback(DeviceAssignFragment page, Network2 project, Casa activity) {
      this.mode = 0;
      this.page = page;
      this.project = project;
      this.activity = activity;
   }

   @Override
   public final void onDone(boolean success) {
      DeviceAssignFragment page = this.page;
      switch(this.mode) {
      case 0:
         if (success) {
            page.stopRefresh();
            // This is the fragment's own list, so the adds in the loop below fill
            // page.pendingUnits directly.
            ArrayList pending = page.pendingUnits;
            pending.clear();
            page.doneUnits.clear();
            // Must be set before the loop, because each device is checked against
            // page.selectedNetwork.
            page.selectedNetwork = this.project;
            page.index = 0;

            for (Device device : (ArrayList<Device>) page.selectedUnits) {
               if (device.checkNetworkCompatibility(page.selectedNetwork) == 3) {
                  pending.add(device);
               }
            }

            Activity activity = this.activity;
            // The fragment and activity are handed to ActionTask 18 only after the pending list is
            // fully built.
            activity.runOnUiThread(new ActionTask(page, 18, activity));
         }
         break;
      default:
         if (success) {
            BaseScreenFragment parent = page.parentScreen;
            View contentView = page.contentView;
            // Opens the page with the parent screen, content view and bounds taken from the
            // fragment, then passes it the project together with the fragment.
            Rect bounds = page.bounds;
            ((NearestDevicePage) UI.openPage(this.activity, "PairingPage", NearestDevicePage.class, true, true, parent, contentView, bounds)).setNetwork(this.project, page);
         }
      }

   }
}
