/*
 * Handles a dialog button whose action depends on mode. Mode 0 attaches the view model's state
 * listener. Any other mode starts a connect attempt for the current value's devices and schedules
 * a 30-second timeout task on the session's executor.
 */
package veldenia.ambi.pages;


import app.device.sync.ConnectTask;
import android.content.DialogInterface;

import app.events.PendingRequest;
import app.scan.ScanResult;
import app.device.sync.ScanSession;
import app.messaging.MessagingHelper;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ConfirmClickListener2 implements DialogInterface.OnClickListener {

   public final int mode;
   public final VirtualNodesPage owner;

   public ConfirmClickListener2(VirtualNodesPage page, int mode) {
      this.mode = mode;
      this.owner = page;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch (this.mode) {
         case 0:
            this.owner.viewModel.attachStateListener();
            return;
         default: {
            MessagingHelper viewModel = this.owner.viewModel;
            // Without a current value, the click does nothing.
            if (viewModel.getValue() != null) {
               List list = viewModel.getValue().getDevices();
               // The request's flag is true only when the current value is a ScanResult that is
               // enabled.
               PendingRequest consumer = new PendingRequest(viewModel, viewModel.getValue() instanceof ScanResult && ((ScanResult) viewModel.getValue()).enabled);
               ScanSession session = (ScanSession) viewModel.handler;
               // A click while a request is still pending is ignored, so only one connect attempt
               // and one timeout exist at a time.
               if (session.pendingRequest == null) {
                  session.pendingRequest = consumer;
                  session.submitTask(new ConnectTask(session, list, 0));
                  // A mode 1 task for the same devices runs after 30 seconds, and its handle is
                  // kept in timeoutTask.
                  ConnectTask timeoutTask = new ConnectTask(session, list, 1);
                  TimeUnit unit = TimeUnit.SECONDS;
                  session.timeoutTask = ((ScheduledExecutorService) session.state).schedule(timeoutTask, 30L, unit);
               }
            }
            return;
         }
      }
   }
}
