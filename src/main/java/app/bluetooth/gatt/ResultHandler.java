/*
 * Serves as the completion callback for many unrelated operations. Each instance stores a kind, a
 * target and an argument, and onDone casts both to the types that kind expects before acting on
 * the success flag. The kinds cover the Bluetooth crash report queue, the gateway connection
 * phase, hardware config session keys, photo, fixture, schedule and network pages, forced firmware
 * upgrade, and signature authentication. Some kinds, such as 3, 4, 6 and 7, act only on success.
 * Others, such as 0, 1, 5 and 15, run whatever the flag says.
 */
package app.bluetooth.gatt;


import model.Network2;
import android.view.View;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.pages.AnchoredPopupFragment;
import veldenia.ambi.pages.CasaSettingsPage;
import veldenia.ambi.pages.CellListFragment;
import veldenia.ambi.pages.ConnectingPage;
import veldenia.ambi.pages.EventEditPage;
import veldenia.ambi.pages.FirmwareUpgradePage;
import veldenia.ambi.pages.FixtureListPage;
import veldenia.ambi.pages.GatewaySettingsPage;
import veldenia.ambi.pages.LampPage;
import veldenia.ambi.pages.MorePage;
import veldenia.ambi.pages.NetworkDialogClickListener;
import veldenia.ambi.pages.NetworkListPage;
import veldenia.ambi.pages.NetworkPage;
import veldenia.ambi.pages.PageClickListener2;
import veldenia.ambi.pages.PhotoGalleryPage;
import veldenia.ambi.pages.ScheduleListPage;
import veldenia.ambi.pages.SitePrivilegesPage;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.gallery.items.PhotoItem;
import veldenia.ambi.ui.main.nearby.items.DeviceItem;
import veldenia.ambi.util.UiUtils;

import java.util.concurrent.ScheduledExecutorService;

import app.device.Device;
import app.dialogs.DialogResultTask;
import app.dispatch2.ActionTask;
import app.hue.HueGateway;
import app.log.SoftInputDialogFragment;
import app.model.Controller;
import app.model.KeyStore;
import app.model.Unit;
import app.model.RestoreAccessListener;
import net.torranor.NetworkSettings;
import app.ui.handlers.ListUpdateListener;
import app.ui.handlers.ResultCallback;
import app.ui.handlers.ConnectionState;

public final class ResultHandler implements DoneCallback {

    public final int kind;
    public final Object target;
    public final Object argument;

    public ResultHandler(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onDone(boolean success) {
        switch (this.kind) {
            case 0: {
                BluetoothConnector connector = (BluetoothConnector)this.target;
                BtDeviceConnection btDeviceConnection = (BtDeviceConnection)this.argument;
                app.log.DeviceLog.info("done crash report success=" + success + " device=" + btDeviceConnection);
                // The finished device is removed only if it is still at the head of the queue. The
                // next entry is processed only when entries remain, and after the lock is
                // released.
                synchronized (connector.crashQueue) {
                    if (!connector.crashQueue.isEmpty() && connector.crashQueue.get(0) == btDeviceConnection) {
                        connector.crashQueue.remove(0);
                    }
                    if (connector.crashQueue.isEmpty()) {
                        return;
                    }
                }
                connector.processCrashQueue();
                break;
            }
            case 1: {
                BaseGateway task = (BaseGateway)this.target;
                // Phase 9 is set whether or not the step succeeded, and the outcome is then passed
                // to the wrapped callback if there is one.
                task.connectionPhase = 9;
                DoneCallback doneCallback = (DoneCallback)this.argument;
                if (doneCallback != null) {
                    doneCallback.onDone(success);
                }
                break;
            } case 2: {
                GattStepTask task = (GattStepTask)this.target;
                if (success) {
                    DeviceAction deviceAction = (DeviceAction)this.argument;
                    if (deviceAction.manager.legacyUuids) {
                        byte[] pendingBytes = deviceAction.pendingBytes;
                        // With legacy UUIDs the reply must start with byte 5, which is stripped:
                        // {5, 0xA1, 0xB2} gives the key {0xA1, 0xB2}, and a lone 5 gives an empty
                        // key. Any other reply clears the key. Non-legacy devices store the reply
                        // bytes as they are.
                        if (pendingBytes != null && pendingBytes.length > 0 && pendingBytes[0] == 5) {
                            task.device.sessionKey = new byte[pendingBytes.length - 1];
                            System.arraycopy(pendingBytes, 1, task.device.sessionKey, 0, pendingBytes.length - 1);
                        } else {
                            task.device.sessionKey = null;
                        }
                    } else {
                        task.device.sessionKey = deviceAction.pendingBytes;
                    }

                    app.log.DeviceLog.info("retrieveHardwareConfig accept ok for " + task.device + " config=" + UiUtils.toHex(task.device.sessionKey));
                } else {
                        // On failure the previous session key is left unchanged.
                        app.log.DeviceLog.info("retrieveHardwareConfig accept false for " + task.device);
                }
                break;
            } case 3: {
                PhotoGalleryPage page = (PhotoGalleryPage)this.target;
                if (success) {
                    PhotoItem photoItem = (PhotoItem)this.argument;
                    // Asks for confirmation before removal; the click listener receives the photo
                    // item.
                    UiUtils.showAlert((Casa) page.requireActivity(), "removeAlert", -1, 0x7f110221, 0x7f110085, new app.log.DialogClickListener(page, 1, photoItem), 0x7f11005e, null);
                }
                break;
            } case 4: {
                PhotoGalleryPage page = (PhotoGalleryPage)this.target;
                if (success) {
                    AnchoredPopupFragment popup = AnchoredPopupFragment.create((Casa) page.requireActivity(), null);
                    // The camera option is added only when the device reports a camera feature,
                    // while the second option is always present. The popup is anchored to the view
                    // passed as argument.
                    if (((Casa) page.requireActivity()).getPackageManager().hasSystemFeature("android.hardware.camera")) {
                        popup.addOption((Casa) page.requireActivity(), 0x7f110222, new PageClickListener2(page, 1));
                    }
                    popup.addOption((Casa) page.requireActivity(), 0x7f110223, new PageClickListener2(page, 2));
                    popup.showAnchored((Casa) page.requireActivity(), "addPhoto", (View)this.argument, null);
                }
                break;
            } case 5: {
                FirmwareUpgradePage page = (FirmwareUpgradePage)this.target;
                Device device = (Device)this.argument;
                // Runs even when success is false. It starts a forced update with the device's own
                // grade, no target fixture, and neither the addon nor the vendor image.
                page.upgradeTask = new FirmwareUpdater(device, null, device.getFirmwareGrade(), false, false);
                page.upgradeTask.page = page;
                page.upgradeTask.forced = true;
                page.upgradeTask.start();
                break;
            } case 6: {
                FixtureListPage page = (FixtureListPage)this.target;
                if (success) {
                    final DeviceItem item = (DeviceItem)this.argument;
                    Device device = item.type;
                    Unit unit = null;
                    if (device != null) {
                        unit = device.getUnit();
                    }
                    if (unit != null) {
                        // The unit page opens only if the unit is still found by id in the page's
                        // current gateway state.
                        Unit unit2 = page.gatewayState.findUnit(unit.deviceId);
                        if (unit2 != null) {
                            LampPage lampPage = (LampPage) UI.openPage((Casa) page.requireActivity(), "UnitPage", LampPage.class, true, true, page.parentScreen, null, null);
                            lampPage.setUnit(unit2, 4, null);
                        }
                    }
                }
                break;
            } case 7: {
                FixtureListPage page = (FixtureListPage)this.target;
                if (success) {
                    final Unit unit = (Unit)this.argument;
                    final Unit unit2 = page.gatewayState.findUnit(unit.deviceId);
                    if (unit2 != null) {
                        final Network2 site = unit2.context;
                        if (site != null) {
                            // Removal needs the manager role on the unit's site; without it a
                            // no-permission notice is shown.
                            if (!site.hasRole(app.model.KeyRole.RoleManager)) {
                                CasaSettingsPage.showNoPermission((Casa) page.requireActivity());
                            }
                            else {
                                final Device device = unit2.getDevice();
                                if (device != null) {
                                    // A device with a unit id is refreshed with loadState 2, and a
                                    // ResultCallback of kind 6 receives the outcome. A device
                                    // without one has its unit deleted at once, and the site
                                    // becomes the page's state. The list is refreshed in both
                                    // cases.
                                    if (device.hasUnitId()) {
                                        page.loadState = 2;
                                        BluetoothConnector.refreshDevice(device, new ResultCallback(page, unit2, site, 6));
                                    }
                                    else {
                                        unit2.delete();
                                        page.gatewayState = site;
                                    }
                                    page.refreshList();
                                }
                            }
                        }
                    }
                }
                break;
            } case 8: {
                ConnectingPage page = (ConnectingPage)this.target;
                if (success) {
                    page.proceed((Casa)this.argument);
                }
                break;
            } case 9: {
                MorePage page = (MorePage)this.target;
                if (success) {
                    SitePrivilegesPage page2 = (SitePrivilegesPage)this.argument;
                    // The fourth argument is true exactly when this page is not top level.
                    UI.showPage((Casa)page.requireActivity(), page2, page2.getClass().getName(), page.isTopLevel() ^ true, true);
                }
                break;
            } case 10: {
                NetworkPage page2 = (NetworkPage)this.target;
                if (success) {
                    HueGateway gateway = (HueGateway)this.argument;
                    // After unpairing, the list update runs on the executor held by the
                    // controller's connection state, not on the calling thread.
                    gateway.unpair();
                    NetworkSettings hueSettings = page2.mController;
                    ListUpdateListener listUpdateListener = new ListUpdateListener(hueSettings, 1);
                    ConnectionState taskRunner = (ConnectionState) hueSettings.target;
                    ((ScheduledExecutorService) taskRunner.resultHandler).execute(new ActionTask(taskRunner, 2, listUpdateListener));
                }
                break;
            } case 11: {
                NetworkListPage page = (NetworkListPage)this.target;
                ((Casa) page.requireActivity()).runOnUiThread(new app.messaging.DeferredAction(3, page, (View)this.argument, success));
                break;
            } case 12: {
                GatewaySettingsPage page = (GatewaySettingsPage)this.target;
                ((Casa) page.requireActivity()).runOnUiThread(new app.messaging.DeferredAction(4, page, (Runnable)this.argument, success));
                break;
            } case 13: {
                ScheduleListPage page = (ScheduleListPage)this.target;
                if (success) {
                    // Nothing opens while the activity is finishing or destroyed.
                    if (!((Casa) page.requireActivity()).isFinishingOrDestroyed()) {
                        Controller ctrl2;
                        Controller ctrl = (Controller)this.argument;
                        if (page.site != null) {
                            // The site's current event at the same index is preferred over the
                            // controller passed in. The edit page works on a copy, and the kind 27
                            // dispatcher is built with the controller that was chosen.
                            ctrl2 = page.site.findEvent(ctrl.index);
                        }
                        else {
                            ctrl2 = null;
                        }
                        if (ctrl2 != null) {
                            ctrl = ctrl2;
                        }
                        EventEditPage eventEdit = (EventEditPage) UI.openPage((Casa) page.requireActivity(), "EventPage", EventEditPage.class, true, true, page.parentScreen, null, null);
                        String string2 = UiUtils.getString((Casa) page.requireActivity(), 0x7f1101f3);
                        app.actions.TaggedDispatcher dispatcher = new app.actions.TaggedDispatcher(page, 27, ctrl);
                        eventEdit.title = string2;
                        eventEdit.automation = ctrl.owner;
                        eventEdit.sceneSource = ctrl.getControlPanel();
                        eventEdit.resultListener = dispatcher;
                        eventEdit.event = ctrl.copy();
                    }
                }
                break;
            } case 14: {
                UI ui = (UI)this.target;
                if (success) {
                    Network2 network = (Network2)this.argument;
                    ui.openNetwork(network, true);
                }
                else {
                    // On failure the navigating flag is cleared instead of opening the network.
                    ui.navigating = false;
                }
                break;
            } case 15: {
                CellListFragment cellListFragment = (CellListFragment)this.target;
                // Runs regardless of success, but only while the fragment is attached.
                if (cellListFragment.isAdded()) {
                    final Unit luminaire = (Unit)this.argument;
                    // An online unit whose device has a unit id gets the unpair-and-remove alert
                    // after a manager role check. Any other unit gets the plain removal alert.
                    if (luminaire.online && luminaire.getDevice().hasUnitId()) {
                        final Casa casa = (Casa) cellListFragment.requireActivity();
                        if (!luminaire.context.hasRole(app.model.KeyRole.RoleManager)) {
                            CasaSettingsPage.showNoPermission(casa);
                        }
                        else {
                            UiUtils.showAlert(casa, "unpairAndRemoveAlert", -1, 0x7f110467, 0x7f1100af, new app.log.DialogClickListener(cellListFragment, 2, luminaire), 0x7f110084, null);
                        }
                    }
                    else {
                        UiUtils.showAlert((Casa) cellListFragment.requireActivity(), "unitRemoveAlert", -1, 0x7f110465, 0x7f1100af, new veldenia.ambi.pages.ConfirmClickListener(1, luminaire), 0x7f110084, null);
                    }
                }
                break;
            } case 16: {
                LampPage lampPage = (LampPage)this.target;
                SoftInputDialogFragment softInputDialogFragment = (SoftInputDialogFragment)this.argument;
                if (softInputDialogFragment != null) {
                    // The dialog result, whatever the outcome, is delivered on the UI thread, but
                    // only if a dialog exists and the page is still attached.
                    if (lampPage.isAdded()) {
                        ((Casa) lampPage.requireActivity()).runOnUiThread(new DialogResultTask(softInputDialogFragment, success, 5));
                    }
                }
                break;
            } default: {
                // Default kind: the outcome of authenticateWithSignature for a site, with the
                // caller's callback as argument.
                Network2 site = (Network2)this.target;
                app.log.DeviceLog.info("authenticateWithSignature: " + success);
                final DoneCallback doneCallback3 = (DoneCallback)this.argument;
                if (success) {
                    final KeyStore keyStore = site.keyStoreOrCreate();
                    // Each success increments the key store revision, and once the revision
                    // reaches 2000 the owner's generation is bumped too. Example: 1999 becomes
                    // 2000 and triggers bumpGeneration, as does every later success.
                    int revision = ++keyStore.revision;
                    Network2 owner = (Network2) keyStore.owner;
                    if (revision >= 2000) {
                        owner.bumpGeneration();
                    }
                    owner.notifyChanged();
                    site.notifyLogin(doneCallback3, true);
                }
                else {
                    // On failure the pending-restore flag is cleared and an alert is shown; both
                    // listeners passed to it carry the callback.
                    UiUtils.accessRestorePending = false;
                    UiUtils.showAlert(site.domain.casa, "RestoreAccessFailed", -1, 0x7f110545, 0x7f110098, new NetworkDialogClickListener(site, doneCallback3, 10), 0x7f11005e, new RestoreAccessListener(site, doneCallback3, success));
                }
                break;
            }
        }
    }
}
