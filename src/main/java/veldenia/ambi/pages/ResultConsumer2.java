/*
 * Consumer for a switch list page that receives a Unit. Action 0 is guarded by the unit's
 * allowUnpair security option: when that option is off it shows a dialog. Otherwise a connectable
 * device with a Bluetooth connector gets a DeferredTask queued in a deque keyed by device id, and
 * any other unit gets a TaskRunner on the scheduled executor. Any other action opens the unit's
 * LampPage when canShowUnit allows it. A null item does nothing in either case.
 */
package veldenia.ambi.pages;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.ui.Casa;

import app.actions.TaskRunner;
import app.device.Device;
import app.gateway.DeferredTask;
import app.messaging.GenericItemBinding;
import app.messaging.MessagingHelper;
import app.model.Unit;
import app.pairing.IdMatchPredicate;
import tasks.ActionFilter;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;

public final class ResultConsumer2 implements Consumer {
    public final int action;
    public final SwitchListPage page;

    public ResultConsumer2(SwitchListPage switchlistpage, int i) {
        action = i;
        page = switchlistpage;
    }

    @Override
    public final void accept(Object item) {
        SwitchListPage ps = page;
        // The cast comes before the switch, so a non-Unit item throws before any action runs,
        // while null passes the cast and is ignored.
        Unit odj1p = (Unit) item;
        switch (action) {
            case 0:
                if (odj1p != null) {
                    if (!odj1p.context.securityOptionsOrDefault().allowUnpair) {
                        CasaSettingsPage.showUnpairDisabledDialog((Casa) ps.requireActivity());
                    } else {
                        GenericItemBinding viewModel = ps.viewModel;
                        ActionFilter filter = new ActionFilter(15);
                        // The helper's second, extra and third fields are used below as the
                        // Bluetooth connector, the task deque and the executor.
                        MessagingHelper helper = (MessagingHelper)viewModel.target;
                        Device defaultunitp = odj1p.getDevice();
                        // All three must hold: a device exists, it is connectable, and a connector
                        // is set. Otherwise the task goes to the executor instead.
                        if (defaultunitp != null && defaultunitp.isConnectable() && (BluetoothConnector)helper.second != null) {
                            Runnable deferredtask = new DeferredTask(
                                helper,
                                odj1p.getDevice(),
                                odj1p,
                                filter,
                                2);
                            LinkedBlockingDeque deque = (LinkedBlockingDeque)helper.extra;
                            // queue once per unit; start right away when the queue was empty
                            if (!deque.stream().anyMatch(new IdMatchPredicate(1, odj1p))) {
                                Integer id = odj1p.deviceId;
                                // The entry key is the boxed deviceId and its value is the
                                // deferred task.
                                deque.offerLast(new AbstractMap.SimpleImmutableEntry(id, deferredtask));
                                // For example, with an empty deque the entry for device 7 is added
                                // and run at once on this thread. A later entry for another device
                                // only waits in the deque and is not run here.
                                if (deque.size() == 1) {
                                    Map.Entry entry = (Map.Entry)deque.peekFirst();
                                    if (entry != null && entry.getValue() != null) {
                                        ((Runnable)entry.getValue()).run();
                                    }
                                }
                            } 
                        } else {
                            Runnable taskrunner = new TaskRunner(helper, odj1p, filter, 3);
                            ((ScheduledExecutorService)helper.third).execute(taskrunner);
                        }
                    }
                } 
                return;
            default:
                if (odj1p != null) {
                    // No page opens when canShowUnit is false.
                    if (ps.canShowUnit()) {
                        ((LampPage)UI.openPage((Casa) ps.requireActivity(), "UnitPage", 
                        LampPage.class, true, true, ps.parentScreen, null, null))
                            .setUnit(odj1p, 2, null);
                    }
                }
        }
    }
}
