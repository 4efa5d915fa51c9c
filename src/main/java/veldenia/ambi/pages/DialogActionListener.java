/*
 * Dispatches the positive or negative button of many different dialogs through one
 * DialogInterface.OnClickListener. The action code chosen at construction picks the branch, and
 * each branch casts target to the type that branch expects. A mismatched target therefore throws
 * ClassCastException at click time. Branches range from saving or resetting page state to
 * restarting calibration polling, queuing cloud requests and wiping all local app data.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.model.Scene;
import android.content.DialogInterface;

import app.bluetooth.gatt.DoneCallback;
import app.bluetooth.gatt.FirmwareUpdater;
import app.device.Device;
import app.dispatch.TaskDispatcher;
import app.log.DeviceLog;
import app.model.NetworkType;
import app.model.Unit;
import app.model.UnitDetails;
import app.tasks.DispatchTask;
import app.ui2.HostActivity;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class DialogActionListener implements DialogInterface.OnClickListener
{
    /**
     * Selects the branch in onClick; codes 0 to 14 have their own handling, and every other value
     * reports failure to a DoneCallback.
     */
    public final int action;
    /**
     * Receiver of the action; its required type depends on action, for example BaseUnitPage for 0
     * or Runnable for 14.
     */
    public final Object target;

    public DialogActionListener(int i, Object obj)
    {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        switch (this.action)
        {
            case 0:
                BaseUnitPage unitPage = (BaseUnitPage)this.target;
                unitPage.setupViews();

                break;
            case 1:
                // Restarts calibration from scratch: stop any running poll, reset counters and the
                // shown level, clear the connector's samples, then schedule a new poll.
                CalibrationPage calibrationPage = (CalibrationPage)this.target;
                calibrationPage.ticks = 0;
                TimerTask calibrationTask = calibrationPage.calibrationTask;
                if (calibrationTask != null)
                {
                    calibrationTask.cancel();
                    calibrationPage.calibrationTask = null;
                }
                Timer calibrationTimer = calibrationPage.calibrationTimer;
                if (calibrationTimer != null)
                {
                    // purge drops cancelled tasks from the timer's queue before the timer itself
                    // is cancelled; the field is then nulled so a new timer can be created below.
                    calibrationTimer.purge();
                    calibrationPage.calibrationTimer.cancel();
                    calibrationPage.calibrationTimer = null;
                }
                calibrationPage.calibrating = false;
                Unit device = calibrationPage.device;
                ((Casa)calibrationPage.requireActivity()).ui.getOcchioPage().showLevelText(UiUtils.getString((Casa)calibrationPage.requireActivity(), 2131820603), 0.0f);
                BluetoothConnector bluetoothConnector = ((Casa)calibrationPage.requireActivity()).bluetoothConnector;
                Device gateway = calibrationPage.device.getDevice();
                bluetoothConnector.getClass();
                // A fresh sample list plus the unit's device as connected gateway makes the next
                // readings start from empty for this unit only.
                bluetoothConnector.rssiSamples = new ArrayList();
                bluetoothConnector.connectedGateway = gateway;
                // The cleanup above leaves this field null, which is what lets a new timer be
                // created here.
                if (calibrationPage.calibrationTimer == null)
                {
                    calibrationPage.calibrationTimer = new Timer();
                    DispatchTask task = calibrationPage.calibrationTask = new DispatchTask(4, calibrationPage);
                    // No initial delay, then a repeat every 500 ms.
                    calibrationPage.calibrationTimer.schedule(task, 0L, 500L);
                }

                break;
            case 2:
                ((GatewayDetailPage)this.target).unpair();
                break;
            case 3:
                TrashConfirmPage confirmPage = (TrashConfirmPage)this.target;
                // Forgets the stored gateway token and name, resets the controller with local mode
                // off, and only then hides the loading indicator.
                confirmPage.gatewayState.setGatewayToken(null);
                confirmPage.gatewayState.setGatewayName(null);
                confirmPage.gatewayState.controller.reset();
                confirmPage.gatewayState.controller.toggleLocal(false);
                confirmPage.hideLoading();
                break;
            case 4:
                NetworkHistoryPage historyPage = (NetworkHistoryPage)this.target;
                historyPage.getClass();
                // The flag is static in UiUtils, so clearing it affects every page that reads it,
                // not only this one.
                UiUtils.showHistory = false;
                historyPage.refreshHistory();
                break;
            case 5:
                NetworkSettingsPage settingsPage = (NetworkSettingsPage)this.target;
                CloudConnector cloudConnector = ((Casa)settingsPage.requireActivity()).cloudConnector;
                Network2 network = settingsPage.network;
                PageDismissListener2 callback2 = new PageDismissListener2(settingsPage);
                cloudConnector.getClass();
                // A network without an id is not sent to the cloud; the callback gets code 8
                // straight away instead.
                if (network != null && network.id != null)
                {
                    cloudConnector.executeWhenConnected(new TaskDispatcher(cloudConnector, network, callback2, 16));
                }
                else
                {
                    callback2.onResult(8, null);
                }

                break;
            case 6:
                DeviceLog.info("addupgraded cancel");
                ((List)this.target).clear();

                break;
            case 7:
                NetworkTypePage networkTypePage = (NetworkTypePage)this.target;
                HostActivity componentActivity = (Casa)networkTypePage.requireActivity();
                byte[] bytes = UiUtils.bytes;
                // The page is popped first and the network type is set to private afterwards.
                componentActivity.getSupportFragmentManager().popBackStack();
                networkTypePage.settings.setNetworkType(NetworkType.NetworkTypePrivate);
                break;
            case 8:
                NearestDevicePage devicePage = (NearestDevicePage)this.target;
                devicePage.getClass();
                DeviceLog.info("overlay cancel");
                // stopped is set before timers and the connect task are cancelled, so work that
                // checks the flag can end.
                devicePage.stopped = true;
                devicePage.cancelTimers();
                devicePage.progressDialog = null;
                FirmwareUpdater connectTask = devicePage.connectTask;
                if (connectTask != null)
                {
                    connectTask.cancel();
                    devicePage.connectTask = null;
                }
                SelectionTarget target = devicePage.findEntry(devicePage.nearest, false);
                if (target != null)
                {
                    // Remembers the nearest device's fixture and makes that device the preferred
                    // one, so the reloaded list keeps it selected.
                    devicePage.selectedAppearance = target.fixture;
                }
                devicePage.preferredDevice = devicePage.nearest;
                devicePage.loadDevices();
                devicePage.updateViews(false);
                break;
            case 9:
                Scene scene = (Scene)this.target;
                if (scene != null)
                {
                    scene.save();
                }
                break;
            case 10:
                CasaSettingsPage settingsPage2 = (CasaSettingsPage)this.target;
                settingsPage2.saveSettings();
                break;
            case 11:
                SettingsPage settingsPage3 = (SettingsPage)this.target;
                settingsPage3.getClass();
                DeviceLog.info(settingsPage3 + "resetApp");
                Domain domain = ((Casa)settingsPage3.requireActivity()).domain;
                Iterator it = ((ArrayList)domain.getNetworks()).iterator();
                while (it.hasNext())
                {
                    Network2 network2 = (Network2)it.next();
                    // Each network is reset before the list is cleared, because clearing drops the
                    // only references this loop uses.
                    network2.reset();
                }
                // Each shared collection is cleared under its own lock; the data directory is
                // deleted and the network id counter restarts at 1 inside the networks lock, so no
                // new network can claim an id in between.
                synchronized (domain.networks)
                {
                    domain.networks.clear();
                    UiUtils.deleteRecursively(domain.getDataDir());
                    domain.nextNetworkId = 1;
                }
                synchronized (domain.fixtures)
                {
                    domain.fixtures.clear();
                }
                synchronized (domain.ignoredAddresses)
                {
                    domain.ignoredAddresses.clear();
                }
                synchronized (domain.keys)
                {
                    domain.keys.clear();
                }
                domain.user = null;
                ((HashMap)UnitDetails.getCache()).clear();
                domain.resetDevices();
                // The restart comes last, after every store, the user and the unit details cache
                // have been emptied.
                domain.casa.restartApp();

                break;
            case 12:
                SiteListPage siteListPage = (SiteListPage)this.target;
                Casa casa = (Casa)siteListPage.requireActivity();
                BaseScreenFragment fragment = siteListPage.parentScreen;
                UI.openPage(casa, "UserPage", UserEditPage.class, true, true, fragment, null, BaseScreenFragment.rectOf(400, 600));
                break;
            case 13:
                ValueSliderDialog sliderDialog = (ValueSliderDialog)this.target;
                // Moves the slider back to its minimum.
                sliderDialog.setCurrentValue(sliderDialog.minValue);
                break;
            case 14:
                Runnable cb = (Runnable)this.target;
                cb.run();
                break;
            default:
                // Fallback for any unlisted action code: the target is told the dialog ended
                // without success.
                DoneCallback doneCallback = (DoneCallback)this.target;
                doneCallback.onDone(false);

                break;
        }
    }
}
