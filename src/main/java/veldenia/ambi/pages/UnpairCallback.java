/*
 * Completion callback for an unpair. On success it resets the host target's lamp unit through
 * initDefaults; on failure it only logs.
 */
package veldenia.ambi.pages;

import app.bluetooth.gatt.DoneCallback;
import app.log.DeviceLog;

public final class UnpairCallback implements DoneCallback {
   public final DialogClickHandler host;

   public UnpairCallback(DialogClickHandler handler) {
      this.host = handler;
   }

   @Override
   public final void onDone(boolean success) {
      if (success) {
         ((LampPage) this.host.target).unit.initDefaults();
      } else {
         DeviceLog.info(this + " unpair failed");
      }
   }
}
