/*
 * Runs one small deferred step chosen by a numeric kind, so the same object can be handed to a
 * Handler, an executor or the UI thread. Each run casts the target and argument to the types that
 * kind expects and does its work. The kinds cover delivering a font, finishing a scheduler job,
 * relaying Hue or unit lists to a callback through a Handler, and feeding BLE scan batches to a
 * connector. Others queue GATT steps and firmware blocks, show toasts or swap fragments, split an
 * energy scan across an executor, or queue a UI-thread task. A caller must pair each kind with a
 * target and argument of the matching types, or run fails with a ClassCastException.
 */
package app.dispatch2;

import veldenia.ambi.R;



import model.Network2;
import app.model.SiteGroup;
import app.actions.DeferredCall;
import app.bluetooth.BleScanCallback;
import app.bluetooth.BleScannerManager;
import app.bluetooth.DefaultBleScanner;
import app.bluetooth.ScanSession;
import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.ConnectionState;
import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.DeviceAction;
import app.bluetooth.gatt.DoneCallback;
import app.bluetooth.gatt.FirmwareUpdater;
import app.bluetooth.gatt.GattConnection;
import app.bluetooth.gatt.GattStepOperation;
import app.bluetooth.gatt.GattStepTask;
import app.bluetooth.gatt.RequestVerifier;
import app.dali.EnergyScan;
import app.dali.EnergyScan2;
import filters.NodeFilter;
import app.firebase.TaskCallback;
import app.log.Callback;
import app.log.DeviceLog;
import app.log.MultiModeRunnable;
import app.log.TextItem;
import app.log.ValueItem;
import app.messaging.CpuType;
import app.messaging.MessagingHelper;
import app.async.PendingContinuation;
import app.scheduling.HandlerDispatcher;
import app.task.TaskGuard;
import app.task.TaskQueue;
import app.tasks.CancelFlag;
import app.ui.handlers.ItemMapper;
import app.model.Cell;
import app.window.InsetsHelper;

import android.app.job.JobParameters;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import veldenia.ambi.core.bluetooth.scanner.ScanResult;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.hue.HueConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.model.EventDispatcher;
import veldenia.ambi.pages.BaseScreenFragment;
import veldenia.ambi.pages.BaseUnitPage;
import veldenia.ambi.pages.CameraPage;
import veldenia.ambi.pages.StatusCallback;
import veldenia.ambi.pages.DeviceAssignFragment;
import veldenia.ambi.pages.EditPage;
import veldenia.ambi.pages.InsetsListener;
import veldenia.ambi.pages.LabelledLoadingView;
import veldenia.ambi.pages.NetworkHistoryPage;
import veldenia.ambi.pages.NetworkPage;
import veldenia.ambi.pages.PayloadHolder;
import veldenia.ambi.pages.SiteListPage;
import veldenia.ambi.pages.StatusOverlayView;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import app.messaging.MessagingInstance;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

/**
 * All three fields are final, so a posted instance cannot be retargeted. Anything that changes
 * during run lives on the target or argument objects.
 */
public final class ActionTask implements Runnable {

    /**
     * Selects the branch in run. Kinds 0 to 28 have their own cases, and any other value reaches
     * the default branch, which treats the target as a MultiModeRunnable.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Shortcut for kind 15, which shows this fixed retry text as a toast on the page's activity.
     */
    public ActionTask(CameraPage page) {
        this.kind = 15;
        this.target = page;
        this.argument = "QR code scan failed. Please try again.";
    }

    /**
     * The parameter order is target, kind, argument, which differs from IntActionTask's target,
     * value, kind.
     */
    public ActionTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Every case ends in return, so no branch falls through into the next.
        switch (kind) {
            case 0: {
                androidx.core.content.res.ResourcesCompat.FontCallback page = (androidx.core.content.res.ResourcesCompat.FontCallback) target;
                Typeface font = (Typeface) argument;

                page.onFontRetrieved(font);
                return;
            }
            case 1: {
                JobInfoSchedulerService service = (JobInfoSchedulerService) target;
                JobParameters params = (JobParameters) argument;

                service.jobFinished(params, false);
                return;
            }
            case 2: {
                app.ui.handlers.ConnectionState holder = (app.ui.handlers.ConnectionState) target;
                // The holder's domain, fragment and pendingRequests fields are read as Domain,
                // Handler and HueConnector.
                boolean hueDisabled = ((Domain) holder.domain).hueDisabled;
                Handler handler = (Handler) holder.fragment;
                Callback callback = (Callback) argument;

                // Both branches post a DeferredCall with mode 1 through the same Handler. The
                // callback therefore runs on the Handler's thread whether it gets the bridge list
                // or the "Hue disabled." text.
                if (!hueDisabled) {
                    // Works on the bridge copy from copyBridges, keeps entries accepted by
                    // NodeFilter(1), and maps each through ItemMapper(0, holder).
                    List filteredNodes = (List) ((HueConnector) holder.pendingRequests).copyBridges().stream()
                            .filter(new NodeFilter(1)).collect(Collectors.toList());
                    List hues = (List) filteredNodes.stream().map(new ItemMapper(0, holder)).collect(Collectors.toList());

                    ValueItem item = new ValueItem(hues);
                    handler.post(new DeferredCall(callback, item, 1));
                } else {
                    TextItem item = new TextItem("Hue disabled.");
                    handler.post(new DeferredCall(callback, item, 1));
                }
                return;
            }
            case 3: {
                TaskCallback callback = (TaskCallback) argument;
                MessagingInstance messaging = (MessagingInstance) target;

                // Any exception, including one thrown by complete itself, goes to fail instead of
                // leaving run.
                try {
                    callback.complete(messaging.a());
                } catch (Exception ex) {
                    callback.fail(ex);
                }
                return;
            }
            case 4: {
                TaskCallback callback = (TaskCallback) argument;
                CpuType cpuType = (CpuType) target;

                try {
                    callback.complete(cpuType.getType());
                } catch (Exception ex) {
                    callback.fail(ex);
                }
                return;
            }
            case 5: {
                BleScanCallback scanHolder = (BleScanCallback) target;
                ScanResult result = (ScanResult) argument;

                ((BluetoothConnector) scanHolder.scanner.listItem).handleScanResult(result);
                return;
            }
            case 6: {
                BleScanCallback callback = (BleScanCallback) target;

                // elapsedRealtime is monotonic, so changes to the wall clock cannot open or close
                // the window.
                long currentTime = SystemClock.elapsedRealtime();
                long lastTime = callback.timestamp;
                ScanSession scanner = callback.scanner;

                // Drop batches that arrive sooner than the configured scan window
                if (lastTime <= currentTime - scanner.settings.reportDelay + 5L) {
                    // The timestamp moves only when a batch is accepted, so dropped batches do not
                    // push the window forward. For example, with reportDelay 1000 and a last batch
                    // at 10000, a batch at 10995 passes (10000 <= 10995 - 1000 + 5), while one at
                    // 10994 is dropped.
                    callback.timestamp = currentTime;
                    DefaultBleScanner converter = (DefaultBleScanner) BleScannerManager.getInstance();
                    List<ScanResult> results = new ArrayList<>();
                    // Each platform result is converted before the released check, so an accepted
                    // batch on a released session is converted, stamped, and then discarded.
                    for (android.bluetooth.le.ScanResult buffer : (List<android.bluetooth.le.ScanResult>) argument) {
                        results.add(converter.toScanResult(buffer));
                    }
                    if (!scanner.released) {
                        // filtered asks for the platform's own filtering; without it the
                        // session's filters are applied here.
                        if (!scanner.settings.filtered) {
                            ArrayList<ScanResult> filteredResults = new ArrayList<>();
                            for (ScanResult result : results) {
                                if (scanner.matches(result)) filteredResults.add(result);
                            }
                            results = filteredResults;
                        }
                        BluetoothConnector connector = (BluetoothConnector) scanner.listItem;
                        for (ScanResult result : results) {
                            connector.handleScanResult(result);
                        }
                    }
                }
                return;
            }
            case 7: {
                MessagingHelper helper = (MessagingHelper) target;
                Callback callback = (Callback) argument;

                Collection controls;
                // helper.first is read as a Domain. With no selected network the list is empty,
                // but the callback still receives a ValueItem.
                Network2 network = ((Domain) helper.first).selectedNetwork;

                if (network != null) {
                    // The units are copied into a new ArrayList before they are mapped by
                    // ItemMapper(1, helper).
                    ArrayList units = network.unitsWithControls(true);
                    controls = new ArrayList<>(units);
                } else {
                    controls = Collections.emptyList();
                }

                List messages = (List) controls.stream().map(new ItemMapper(1, helper)).collect(Collectors.toList());
                ValueItem item = new ValueItem(messages);

                helper.postResult(item, callback);
                return;
            }
            case 8: {
                CancelFlag flag = (CancelFlag) target;
                Runnable runnable = (Runnable) argument;

                // The flag is checked once, just before the call. Setting it afterwards does not
                // stop a runnable that has already started.
                if (!flag.cancelled.get()) runnable.run();
                return;
            }
            case 9: {
                BtDeviceConnection connection = (BtDeviceConnection) target;
                DoneCallback callback = (DoneCallback) argument;

                DeviceLog.debug(connection + " clear crash report");
                DeviceAction request = new GattStepTask(connection, connection, 4);
                // The completion is attached before enqueueOperation, so the callback is in place
                // whenever the connection processes this step.
                request.completion = callback;
                request.timestamp = 15000L;
                connection.enqueueOperation(request);
                return;
            }
            case 10: {
                BtDeviceConnection manager = (BtDeviceConnection) target;
                DeviceAction action = (DeviceAction) argument;

                // The completed check makes this a no-op for an action that was already finished,
                // either by an earlier run or elsewhere. Otherwise the action is marked applied
                // and completed, removed from the manager, and then forwarded.
                if (!action.completed) {
                    action.applied = true;
                    action.completed = true;
                    manager.removeOperation(action, true);
                    action.forwardCompleted(action);
                }
                return;
            }
            case 11: {
                DeviceAction action = (DeviceAction) target;
                byte[] data = (byte[]) argument;

                try {
                    BtDeviceConnection manager = action.manager;
                    // Data is written only while the connection state is ConnectionOpened; in any
                    // other state it is dropped. A write IOException is logged and not rethrown.
                    if (manager.state == ConnectionState.ConnectionOpened) {
                        manager.sendData(data);
                    }
                } catch (IOException ex) {
                    String message = "readInomingState failed " + ex;
                    DeviceLog.error(message, ex);
                }
                return;
            }
            case 12: {
                GattConnection connection = (GattConnection) target;
                DeviceAction action = (DeviceAction) argument;

                // Unlike kind 10, this sets no applied flag. The action also leaves the queue even
                // if it was already completed.
                if (!action.completed) {
                    action.completed = true;
                    action.forwardCompleted(action);
                }
                synchronized (connection.queue) {
                    connection.queue.remove(action);
                }
                // When that removal leaves the queue empty, the connection disconnects.
                if (connection.queue.isEmpty()) connection.disconnect();
                return;
            }
            case 13: {
                DaliRequest request = (DaliRequest) target;
                RequestVerifier verifier = (RequestVerifier) argument;

                verifier.verify(request);
                return;
            }
            case 14: {
                FirmwareUpdater updater = (FirmwareUpdater) target;

                // Nothing happens once the updater has stopped running. With no current block
                // stream it queues step 3; otherwise it rewinds the stream and queues step 2 to
                // send that block.
                if (updater.running) {
                    InputStream stream = updater.currentBlock;
                    DeviceAction action = (DeviceAction) argument;

                    if (stream == null) {
                        if (updater.running) {
                            BtDeviceConnection connection = action.manager;
                            GattStepOperation operation = new GattStepOperation(updater, connection, 3);

                            // The new operation copies characteristic and noRedirect from the
                            // action that triggered it, so it targets the same characteristic.
                            operation.characteristic = action.characteristic;
                            operation.noRedirect = action.noRedirect;
                            operation.timestamp = 20000L;

                            connection.enqueueOperation(operation);
                        }
                    } else {
                        try {
                            // If the rewind fails, the error is logged and the block operation is
                            // queued anyway.
                            stream.reset();
                        } catch (IOException ex) {
                            String message = updater + " doSendBlock reset: " + ex;
                            DeviceLog.error(message, ex);
                        }
                        DeviceLog.debug(updater + " doSendBlock " + updater.blockIndex);
                        // The cast to float comes before the division, so blockIndex 9 of
                        // blockCount 40 reports 0.25 rather than integer 0.
                        updater.postStatus(4, (float)(updater.blockIndex + 1) / updater.firmware.blockCount);

                        BtDeviceConnection connection = action.manager;
                        GattStepOperation operation = new GattStepOperation(updater, connection, 2);

                        operation.characteristic = action.characteristic;
                        operation.noRedirect = action.noRedirect;
                        operation.timestamp = 20000L;

                        connection.enqueueOperation(operation);
                    }
                }
                return;
            }
            case 15: {
                CameraPage page = (CameraPage) target;
                String message = (String) argument;

                Casa activity = (Casa) page.requireActivity();
                CharSequence text = message;
                // 0 is Toast.LENGTH_SHORT.
                Toast.makeText(activity, text, 0).show();
                return;
            }
            case 16: {
                EditPage page = (EditPage) target;
                Cell cell = (Cell) argument;

                page.onCellSelected(cell);
                return;
            }
            case 17: {
                BaseUnitPage page = (BaseUnitPage) target;
                String message = (String) argument;

                Casa activity = (Casa) page.requireActivity();
                // Flag 1 is POP_BACK_STACK_INCLUSIVE, so the entry named by message is popped
                // along with every entry above it.
                activity.getSupportFragmentManager().popBackStack(message, 1);
                return;
            }
            case 18: {
                DeviceAssignFragment fragment = (DeviceAssignFragment) target;
                Casa activity = (Casa) argument;

                // The buttons are disabled before the next unit is processed, so they cannot be
                // pressed again while processNextUnit runs.
                fragment.setButtonsEnabled(false);
                fragment.processNextUnit(activity);
                return;
            }
            case 19: {
                LabelledLoadingView view = (LabelledLoadingView) target;
                Casa activity = (Casa) argument;

                // An insets listener goes on the decor view before the view is added. The view is
                // then added invisible, and a second InsetsListener for the view is scheduled
                // through TaskQueue.
                View rootView = activity.getWindow().getDecorView();
                InsetsListener listener = new InsetsListener(view);
                InsetsHelper.setListener(rootView, listener);

                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                decorView.addView(view);
                view.setVisibility(View.INVISIBLE);

                InsetsListener runnable = new InsetsListener(view);

                TaskQueue.schedule(view, runnable);
                return;
            }
            case 20: {
                NetworkHistoryPage page = (NetworkHistoryPage) target;
                CharSequence text = (CharSequence) argument;

                // The page may have been removed before this runs, and requireActivity throws on a
                // detached fragment, so the toast is shown only while the page is added.
                if (page.isAdded()) {
                    Casa activity = (Casa) page.requireActivity();
                    Toast.makeText(activity, text, 0).show();
                }
                return;
            }
            case 21: {
                NetworkHistoryPage page = (NetworkHistoryPage) target;

                if (page.isAdded()) {
                    Casa activity = (Casa) page.requireActivity();
                    String name = NetworkPage.class.getName();
                    NetworkPage networkPage = (NetworkPage) BaseScreenFragment.initFragment(activity, name, null, null, null, false);
                    networkPage.network = (Network2) argument;
                    networkPage.selection = null;
                    // initialState is taken after network and selection are set, so it captures
                    // the page with its assigned network.
                    networkPage.initialState = networkPage.currentState();
                    androidx.fragment.app.FragmentTransaction transaction = UiUtils.beginTransaction(activity.getSupportFragmentManager());
                    transaction.setReorderingAllowed(true);
                    // The page replaces the content root and is pushed on the back stack under its
                    // class name, so Back returns to the previous screen.
                    transaction.replace(android.R.id.content, networkPage, name);
                    transaction.addToBackStack(name);
                    transaction.commit();
                }
                return;
            }
            case 22: {
                SiteListPage page = (SiteListPage) target;

                UI ui = ((Casa) page.requireActivity()).ui;
                DeviceLog.debug(ui + "openSite");
                SiteGroup site = (SiteGroup) argument;
                // The site is activated before the detail screen is shown for it.
                site.activate();
                ui.showNetworkDetail(null, site, true);
                return;
            }
            case 23: {
                PayloadHolder holder = (PayloadHolder) target;

                StatusOverlayView overlayView = (StatusOverlayView) holder.payload;
                Casa casa = (Casa) argument;

                Runnable runnable = new StatusCallback(overlayView, casa, 1);
                // The overlay update is handed to runOnUiThread, so the view is changed on the UI
                // thread whatever thread runs this task.
                casa.runOnUiThread(runnable);
                return;
            }
            case 24: {
                UI ui = (UI) target;
                Network2 network = (Network2) argument;

                // connect is called before the page is built. Unlike kind 21, there is no isAdded
                // check here.
                network.connect();
                String name = NetworkPage.class.getName();
                Casa activity = ui.casa;
                NetworkPage networkPage = (NetworkPage) BaseScreenFragment.initFragment(activity, name, null, null, null, false);
                networkPage.network = network;
                networkPage.selection = null;
                networkPage.initialState = networkPage.currentState();
                androidx.fragment.app.FragmentTransaction transaction = UiUtils.beginTransaction(activity.getSupportFragmentManager());
                transaction.setReorderingAllowed(true);
                transaction.replace(android.R.id.content, networkPage, name);
                transaction.addToBackStack(name);
                transaction.commit();
                return;
            }
            case 25: {
                ViewGroup holder = (ViewGroup) target;
                View view = (View) argument;

                // Index 0 makes the view the first child; its elevation keeps it drawn over the later ones.
                holder.addView(view, 0);
                return;
            }
            case 26: {
                Runnable runnable = (Runnable) argument;
                TaskGuard guard = (TaskGuard) target;

                try {
                    // The finally block releases the guard even when the runnable throws; the
                    // exception still propagates out of run.
                    runnable.run();
                } finally {
                    guard.release();
                }
                return;
            }
            case 27: {
                EnergyScan2 scan = (EnergyScan2) target;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) argument;

                try {
                    int count = 0;
                    // Each EnergyScan built at index decides its own range firstIndex..lastIndex,
                    // and the next one starts at lastIndex + 1. For example, ranges [0..3], [4..7]
                    // and [8..9] over 10 targets give three tasks.
                    for (int index = 0; index < scan.targets.size(); ) {
                        EnergyScan task = new EnergyScan(scan, index);
                        int lastIndex = task.lastIndex;
                        index = lastIndex + 1;
                        // count is raised before execute, so a task that is rejected and retried
                        // gets a new number in the log.
                        count++;
                        try {
                            String message = "ADD Task " + count + " for [" + task.firstIndex + ".." + lastIndex + "] / Unit " + task.unitId;

                            Network2.logNetworkMessage(scan.network, message);
                            executor.execute(task);
                            synchronized (scan.targets) {
                                // queuedTasks grows only after execute has accepted the task, and
                                // under the lock on targets.
                                scan.queuedTasks++;
                            }
                        } catch (RejectedExecutionException ex) {
                            Network2.logNetworkMessage(scan.network, "REJECTED EnergyScan task: " + task);
                            DeviceLog.debug(scan + " REJECTED");
                            // After a rejection the loop waits 10 s and resets index to the
                            // rejected range's first index, so the same range is built and offered
                            // again.
                            Thread.sleep(10000L);
                            index = task.firstIndex;
                        }
                    }
                    // State 3 is set once every range has been queued. An interrupt during the
                    // wait sets state 1 instead and ends the loop.
                    scan.state = 3;
                } catch (InterruptedException ex) {
                    DeviceLog.debug("EnergyScan thread INTERRUPTED");
                    Network2.logNetworkMessage(scan.network, "EnergyScan thread INTERRUPTED at start");
                    scan.state = 1;
                }
                return;
            }
            case 28: {
                PendingContinuation scheduler = (PendingContinuation) target;
                HandlerDispatcher dispatcher = (HandlerDispatcher) argument;

                scheduler.dispatch(dispatcher);
                return;
            }
            default: {
                MultiModeRunnable runnable = (MultiModeRunnable) target;
                Runnable task = (Runnable) argument;

                // The task is added to the listener's pending list under the lock on its queue,
                // and only then handed to runOnUiThread. runOnUiThread runs the task at once when
                // called on the UI thread and posts it otherwise.
                synchronized (((EventDispatcher)runnable.listener).queue) {
                    ((EventDispatcher)runnable.listener).pending.add(task);
                }
                ((EventDispatcher)runnable.listener).activity.runOnUiThread(task);
                return;
            }
        }
    }
}
