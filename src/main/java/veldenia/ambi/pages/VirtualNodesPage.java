/*
 * Lists the virtual nodes of a device group held by the page's MessagingHelper, under a header
 * whose button starts or cancels a scan. onCreate observes the helper's store and cache, and
 * onDestroy removes those observers. onStart loads the group or republishes the one already held,
 * and onStop cancels any loading. onRefresh turns the group into a header, one row per device and
 * a footer, or into a header with an info row when the group has no devices.
 */
package veldenia.ambi.pages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import app.actions.TaggedDispatcher;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SectionFooterItem;
import veldenia.ambi.ui.base.items.SectionHeaderButtonItem;
import veldenia.ambi.ui.base.items.SectionInfoItem;
import veldenia.ambi.ui.main.controller.ui.VirtualNodeItem;
import veldenia.ambi.util.UiUtils;
import app.device.DeviceRecord;
import app.device.DeviceState;
import app.device.sync.DeviceGroup;
import app.hue.DispatchAdapter;
import app.messaging.MessagingHelper;
import app.model.RunnableTask;
import app.device.sync.ListenerSession;
import app.device.sync.DeviceSession;
import app.device.sync.SessionStartTask;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class VirtualNodesPage extends CasaListPage {
   public static final int NO_ID = 0;
   /**
    * Its value is the DeviceGroup. Its first field is the ListenerSession that loads the group,
    * and its second is the DeviceSession that cancelLoading uses.
    */
   public MessagingHelper viewModel;

   /**
    * The header's scan button: while a scan runs (paired) it cancels it; otherwise an alert asks to
    * start one.
    */
   public static void onPairingResult(VirtualNodesPage page, boolean paired) {
      if (!paired) {
         page.createAlertDialog(UiUtils.getString((Casa) page.getActivity(), 2131820887),
               UiUtils.getString((Casa) page.getActivity(), 2131820947), 2131820677, new ConfirmClickListener2(page, 0), 2131820638);
      } else {
         page.cancelLoading();
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Store changes go to ResultDialogObserver mode 0 and cache changes to mode 1, both tied to
      // this page's lifecycle.
      this.viewModel.getOrCreateStore().observe(this, new ResultDialogObserver(this, 0));
      this.viewModel.getOrCreateCache().observe(this, new ResultDialogObserver(this, 1));
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      this.viewModel.getOrCreateStore().removeObservers(this);
      this.viewModel.getOrCreateCache().removeObservers(this);
   }

   @Override
   public final void loadData() {
      // While the group is being edited, the toolbar gets a "done" action handled by
      // ClickDispatcher mode 3.
      PageActionBar actions = this.obtainToolbarController();
      if (actions != null) {
         actions.setTitleRes(2131820887);
         DeviceGroup data = this.viewModel.getValue();
         if (data != null && data.isEditing()) {
            actions.showTrailingText(UiUtils.getString((Casa) this.getActivity(), 2131820714), "done", null, new ClickDispatcher(3, this), Boolean.TRUE);
         }
      }
   }

   @Override
   public final void onRefresh() {
      DeviceGroup group = this.viewModel.getValue();
      AtomicInteger ids = CasaListPage.idCounter;
      if (group != null && !group.getDevices().isEmpty()) {
         LinkedList list = new LinkedList<>();
         // Header and footer ids come from the shared idCounter, so each rebuild uses fresh ids.
         int headerId = ids.incrementAndGet();
         String title = group.getTitle((Casa) this.getActivity());
         Casa casa = (Casa) this.getActivity();
         byte[] defaults = UiUtils.DEFAULT_BYTES;
         int headerColor = casa.getResources().getColor(2131099702, null);
         boolean active = group.isActive();
         CallbackAdapter2 headerAction = new CallbackAdapter2(4, this);
         list.add(new SectionHeaderButtonItem(headerId, title, 2131755008, headerColor, active, headerAction));
         for (DeviceRecord dev : (List<DeviceRecord>) group.getDevices()) {
            Bitmap placeholder = BitmapFactory.decodeResource(((Casa) this.getActivity()).getResources(), 2131230889);
            int color;
            String name;
            // A device in conflict shows the label CONFLICT in a different colour instead of its
            // name. The colour chosen here is also used for the row's description and icon.
            if (dev.state == DeviceState.CONFLICT) {
               color = ((Casa) this.getActivity()).getResources().getColor(2131100512, null);
               name = "CONFLICT";
            } else {
               name = dev.name;
               color = ((Casa) this.getActivity()).getResources().getColor(2131100555, null);
            }

            Drawable stageIcon;
            // Ordinals 0 to 6 map to four icons, and any other ordinal throws
            // IncompatibleClassChangeError.
            switch (dev.state.ordinal()) {
               case 0:
               case 1:
                  stageIcon = UiUtils.getDrawable(((Casa) this.getActivity()).getResources(), 2131231108);
                  break;
               case 2:
               case 5:
               case 6:
                  stageIcon = UiUtils.getDrawable(((Casa) this.getActivity()).getResources(), 2131231106);
                  break;
               case 3:
                  stageIcon = UiUtils.getDrawable(((Casa) this.getActivity()).getResources(), 2131231061);
                  break;
               case 4:
                  stageIcon = UiUtils.getDrawable(((Casa) this.getActivity()).getResources(), 2131231016);
                  break;
               default:
                  throw new IncompatibleClassChangeError();
            }

            // The serial identifies the device's row.
            long id = dev.serial;
            Bitmap image = dev.icon;
            // A device without an icon gets the placeholder decoded above.
            Bitmap bmp = image != null ? image : placeholder;
            DeviceState state = dev.state;
            DeviceState offline = DeviceState.OFFLINE;
            boolean isOffline = state == offline;
            // only offline nodes get an action
            TaggedDispatcher action = state == offline ? new TaggedDispatcher(this, 19, dev) : null;
            list.add(new VirtualNodeItem(id, bmp, name, color, dev.description, color, stageIcon, color, isOffline, action));
         }

         String footer = group.getFooter((Casa) this.getActivity());
         // The footer id is taken after all rows, so it is the last id drawn in this rebuild.
         list.add(new SectionFooterItem(footer, ids.incrementAndGet()));
         this.submitItems(list);
      } else if (group != null) {
         LinkedList list = new LinkedList<>();
         int headerId = ids.incrementAndGet();
         String gatewayLabel = group.getTitle((Casa) this.getActivity());
         Casa casa = (Casa) this.getActivity();
         byte[] defaults = UiUtils.DEFAULT_BYTES;
         int headerColor = casa.getResources().getColor(2131099702, null);
         boolean active = group.isActive();
         CallbackAdapter2 headerAction = new CallbackAdapter2(4, this);
         list.add(new SectionHeaderButtonItem(headerId, gatewayLabel, 2131755008, headerColor, active, headerAction));
         // An empty group shows an info row in place of device rows, under the same header and
         // above the same footer.
         list.add(new SectionInfoItem(UiUtils.getString((Casa) this.getActivity(), 2131820951),
               UiUtils.getDrawable(((Casa) this.getActivity()).getResources(), 2131231027)));
         String footerMsg = group.getFooter((Casa) this.getActivity());
         list.add(new SectionFooterItem(footerMsg, ids.incrementAndGet()));
         this.submitItems(list);
      } else {
         this.submitItems(Collections.emptyList());
      }
   }

   @Override
   public final void onStart() {
      super.onStart();
      MessagingHelper viewModel = this.viewModel;
      if (viewModel.getValue() == null) {
         DispatchAdapter loader = new DispatchAdapter(9, viewModel);
         ListenerSession session = (ListenerSession) viewModel.first;
         Future pending = session.pendingTask;
         // start a new load only when none is running
         if (pending == null || pending.isDone()) {
            // The future is kept on the session, so a later onStart that comes while it runs does
            // not submit a second load.
            session.pendingTask = session.submitTask(new RunnableTask(session, 9, loader));
         }
      } else {
         viewModel.getOrCreateStore().setValue(viewModel.getValue());
      }
   }

   public final void cancelLoading() {
      // Called from the header button while a scan runs, from onStop and from the back action.
      DeviceSession helper = (DeviceSession) this.viewModel.second;
      // Cancelling is only submitted while the device session has a listener.
      if (helper.listener != null) {
         helper.submitTask(new SessionStartTask(helper, 1));
      }
   }

   @Override
   public final void onStop() {
      super.onStop();
      this.cancelLoading();
   }

   @Override
   public final void onClick(View view) {
      // The tag is compared by reference with the literal "back". While editing, back shows a
      // message; otherwise an active group has its loading cancelled. In every case the loading
      // indicator is hidden.
      if (view.getTag() == "back") {
         DeviceGroup data = this.viewModel.getValue();
         if (data != null && data.isEditing()) {
            this.showMessageRes(2131820935);
         } else if (data != null && data.isActive()) {
            this.cancelLoading();
         }
         this.hideLoading();
      }
   }
}
