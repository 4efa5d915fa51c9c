/*
 * Applies one of two actions, chosen by kind, to a Unit picked on a DeviceSelectionPage. Kind 0
 * opens the unit's page, and any other kind issues a command that is refused with a dialog when
 * the unit's security options disallow unpairing. The command becomes a DeferredTask on the
 * messaging helper's pending deque when the device is reachable and a Bluetooth connector is
 * present. Otherwise it runs as a TaskRunner on the helper's scheduled executor. Both paths use
 * the same ActionFilter built with 15.
 */
package veldenia.ambi.pages;

import app.actions.TaskRunner;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.ui.Casa;
import app.messaging.MessagingHelper;
import app.device.Device;
import app.gateway.DeferredTask;
import app.model.Unit;
import app.pairing.IdMatchPredicate;
import app.pairing.SelectionState;
import tasks.ActionFilter;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;

public final class UnitCommandConsumer implements Consumer {
    public final int kind;
    public final DeviceSelectionPage page;

    public UnitCommandConsumer(DeviceSelectionPage deviceSelectionPage, int i) {
        this.kind = i;
        this.page = deviceSelectionPage;
    }

    @Override
    public final void accept(Object obj) {
        DeviceSelectionPage deviceSelectionPage = this.page;
        int kind = this.kind;
        Unit unit = (Unit) obj;
        switch (kind) {
            case 0: {
                deviceSelectionPage.getClass();
                // Nothing opens for a null or unavailable unit, or when isVisible() is false.
                if (unit != null && unit.online && deviceSelectionPage.isVisible()) {
                    ((LampPage) UI.openPage((Casa) deviceSelectionPage.requireActivity(), "UnitPage", LampPage.class, true, true,
                            deviceSelectionPage.parentScreen, null, null)).setUnit(unit, 3, null);
                }
                return;
            }
            default: {
                deviceSelectionPage.getClass();
                if (unit != null) {
                    // securityOptionsOrDefault is consulted before anything else, so a disallowed
                    // unpair never builds a task or touches the deque.
                    if (!unit.context.securityOptionsOrDefault().allowUnpair) {
                        CasaSettingsPage.showUnpairDisabledDialog((Casa) deviceSelectionPage.requireActivity());
                    } else {
                        SelectionState selection = deviceSelectionPage.selection;
                        ActionFilter filter = new ActionFilter(15);
                        MessagingHelper queue = selection.domain;
                        queue.getClass();
                        Device device = unit.getDevice();
                        if (device != null && device.isReachable() && (BluetoothConnector) queue.second != null) {
                            Device target = unit.getDevice();
                            DeferredTask task = new DeferredTask(queue, target, unit, filter, 1);
                            LinkedBlockingDeque pending = (LinkedBlockingDeque) queue.extra;
                            // Queue the command unless one for this unit is already waiting; start it if the queue was empty.
                            if (!pending.stream().anyMatch(new IdMatchPredicate(0, unit))) {
                                Integer id = unit.deviceId;
                                // Each deque entry pairs the unit's deviceId with its task, and
                                // the duplicate check runs against these entries.
                                pending.offerLast(new AbstractMap.SimpleImmutableEntry(id, task));
                                // Only the offer that makes the deque non-empty runs the head task
                                // here; later offers are appended without being started.
                                if (pending.size() == 1) {
                                    Map.Entry entry = (Map.Entry) pending.peekFirst();
                                    if (entry != null && entry.getValue() != null) {
                                        ((Runnable) entry.getValue()).run();
                                    }
                                }
                            }
                        } else {
                            // This path does no duplicate check, so repeated calls each submit a
                            // separate runner.
                            TaskRunner runner = new TaskRunner(queue, unit, filter, 2);
                            ((ScheduledExecutorService) queue.third).execute(runner);
                        }
                    }
                }
                return;
            }
        }
    }
}
