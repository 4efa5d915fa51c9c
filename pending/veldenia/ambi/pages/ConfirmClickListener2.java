package veldenia.ambi.pages;


import app.device.sync.ConnectTask;
import android.content.DialogInterface;

import scan.ResultConsumer;
import app.device.sync.ScanSession;
import viewmodel.Observable;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * mode 0 attaches the view model's state listener. Any other mode starts connecting the listed
 * items.
 */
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
            Observable viewModel = this.owner.viewModel;
            if (viewModel.getValue() != null) {
               List list = viewModel.getValue().getItems();
               ResultConsumer consumer = new ResultConsumer(3, viewModel);
               ScanSession session = (ScanSession) viewModel.session;
               // A session that already has a consumer is mid-connect, so a repeated confirm does
               // nothing.
               if (session.consumer == null) {
                  session.consumer = consumer;
                  session.post(new ConnectTask(session, list, 0));
                  ConnectTask timeoutTask = new ConnectTask(session, list, 1);
                  TimeUnit unit = TimeUnit.SECONDS;
                  // A second task, flag 1, runs 30 seconds later. Its future is kept in
                  // timeoutFuture.
                  session.timeoutFuture = ((ScheduledExecutorService) session.executor).schedule(timeoutTask, 30L, unit);
               }
            }
            return;
         }
      }
   }
}
