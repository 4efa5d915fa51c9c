/*
 * Runs a firmware upgrade for one network and drives it from repeated calls to run, each call
 * acting on the current stage. One branch of run counts the network's visible units by firmware,
 * online and update state, turns the counts into a status, and shows the matching alert only when
 * that status changes. The switch phase collects the active battery switches and sensors and
 * upgrades them one at a time with a FirmwareUpdater, whose progress comes back through
 * onProgress. stage, firmwareStatus, waitTicks and upgradeTask are shared by all of these paths.
 * onStop and the back action cancel the updater and timers, and the finish stage leaves the page
 * after a short countdown.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import app.device.Device;
import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.FirmwareUpdater;
import app.bluetooth.gatt.ProgressListener;
import app.bluetooth.gatt.ResultHandler;
import app.log.DeviceLog;
import app.log.SoftInputDialogFragment;
import app.model.FirmwareGrade;
import app.model.Fixture;
import app.model.FixtureType;
import app.model.Unit;
import app.tasks.DispatchTask;
import text.StringFormat;
import types.ControlTypes;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

public class FirmwareUpgradePage extends BaseScreenFragment implements ProgressListener, Runnable {

    /**
     * Stage codes kept in stage. run maps them through ControlTypes.ordinal before choosing a
     * branch.
     */
    private static final int STAGE_WAIT = 1;
    private static final int STAGE_LOADING = 2;
    private static final int STAGE_UPDATING = 4;
    private static final int STAGE_PAUSING = 5;
    private static final int STAGE_COMPLETE = 6;

    /**
     * Status codes kept in firmwareStatus, worked out from unit counts in run.
     */
    private static final int STATUS_NONE = 1;
    private static final int STATUS_WAITING = 2;
    private static final int STATUS_UPDATING = 3;
    private static final int STATUS_SEEDING = 4;
    private static final int STATUS_SEEDING_SOME_OFF = 5;
    private static final int STATUS_COMPLETE = 6;

    /**
     * Limit on refreshNextFixture attempts. The check uses the count before it is incremented.
     */
    private static final int MAX_RETRY_COUNT = 3;

    public ProgressBar progressBar;
    public TextView statusText;
    public TextView actionText;

    /**
     * At most one updater runs at a time. startRefresh starts a new one only while this is null,
     * and onProgress clears it when a transfer ends or disconnects.
     */
    public FirmwareUpdater upgradeTask;
    public ArrayList<Fixture> fixtures;
    public int fixtureIndex;
    /**
     * Battery units still waiting for new firmware. pickSwitchDevice removes those that have
     * reached the domain's firmware version.
     */
    public ArrayList<Unit> switches;
    public SoftInputDialogFragment alertHandle;

    /**
     * Pause counter measured in calls to run or startRefresh. Each call uses up one tick before
     * any work is done.
     */
    public int stage;
    public int firmwareStatus;
    public int waitTicks;
    public int retryCount;
    public Network2 device;
    public Timer pollTimer;
    public DispatchTask pollTask;

    @Override
    public final void onPrepareStart() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        Casa casa = (Casa) requireActivity();
        // Keeps the display awake for the whole upgrade. onStop clears the flag, so the two must stay
        // paired.
        casa.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        casa.ui.navigating = true;

        rootView.setBackgroundColor(casa.getResources().getColor(R.color.screen_background, null));
        statusText = rootView.findViewById(R.id.statusText);
        // Status text and progress bar start invisible. Later steps show them by changing alpha
        // instead of visibility.
        statusText.setAlpha(0f);
        actionText = rootView.findViewById(R.id.actionText);
        actionText.setOnClickListener(this);
        TextView aboutText = rootView.findViewById(R.id.aboutText);
        aboutText.setOnClickListener(this);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setAlpha(0f);
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar toolbarView = obtainToolbarController();
        if (toolbarView != null) {
            // The toolbar title is the network's name, or empty while no device is set.
            toolbarView.setTitle(device != null ? device.name : "");
        }
    }

    /**
     * Looks at each pending switch and drops units whose firmware is at least the domain's
     * firmware version. Among the rest, it returns the device of the first unit whose device has a
     * connection. It iterates over a copy so that removing units from switches during the loop is
     * allowed. It returns null when no remaining unit is connected, and switches may then be
     * empty.
     */
    public final Device pickSwitchDevice() {
        Device bestDevice = null;
        for (Unit unit : new ArrayList<>(switches)) {
            Device testDevice = unit.getDevice();
            int firmware = unit.firmware;
            if (firmware >= ((Casa) requireActivity()).domain.firmwareVersion) {
                switches.remove(unit);
            }
            else if (bestDevice == null && testDevice.getConnection() != null) {
                bestDevice = testDevice;
            }
        }
        return bestDevice;
    }

    public final void onUpgradeFailed() {
        DeviceLog.info(this + "failed");
        // Back to the wait stage with timers stopped, and a retry action offered instead of
        // progress.
        stage = STAGE_WAIT;
        cancelTimers();

        progressBar.setAlpha(0f);
        actionText.setText(R.string.firmware_upgrade_retry);
        statusText.setAlpha(0f);
        actionText.setAlpha(1f);

        // Any alert still open is dismissed before the error alert replaces it in alertHandle.
        UiUtils.dismissDialog(alertHandle);
        alertHandle = UiUtils.showAlert((Casa) requireActivity(),
                "upgradeError",
                -1,
                R.string.firmware_upgrade_upgrade_failed_message,
                R.string.ok,
                null,
                -1,
                null);
    }

    /**
     * Rebuilds switches from the network's active battery switches followed by its active battery
     * sensors. pickSwitchDevice is called here only to prune units that are already current. If
     * none are left, the upgrade finishes at once. Otherwise the user is asked to confirm, and
     * ConfirmDialogListener with code 1 handles the answer.
     */
    public final void updateSwitches() {
        DeviceLog.info(this + "updateSwitches");
        stage = STAGE_WAIT;
        switches.clear();
        ArrayList<Unit> units = device.unitsOfType(FixtureType.FixtureTypeBatterySwitch);
        for (Unit unit : units) {
            if (unit.isActive()) {
                switches.add(unit);
            }
        }
        units = device.unitsOfType(FixtureType.FixtureTypeBatterySensor);
        for (Unit unit : units) {
            if (unit.isActive()) {
                switches.add(unit);
            }
        }

        pickSwitchDevice();
        if (switches.isEmpty()) {
            finishUpgrade();
        }
        else {
            UiUtils.dismissDialog(alertHandle);
            alertHandle = UiUtils.showAlert((Casa) requireActivity(),
                    "UpdateSwitchesAlert",
                    -1,
                    R.string.firmware_upgrade_switch_question,
                    R.string.ok,
                    new ConfirmDialogListener(this, 1),
                    -1,
                    null);
        }
    }

    public final void refreshFixtures() {
        DeviceLog.info(this + "refreshInit");
        // Moves to the loading stage. The init request reports back through StateCallback with
        // code 0.
        stage = STAGE_LOADING;
        ((Casa) requireActivity()).domain.sendInitRequest(new StateCallback(this, 0));
    }

    public final void refreshNextFixture() {
        if (fixtureIndex < fixtures.size()){
            // With a limit of 3, calls seeing retryCount 0 to 3 refresh a fixture. The fifth call
            // sees 4 and instead posts PageRunnable with code 2 to the UI thread.
            if (retryCount++ > FirmwareUpgradePage.MAX_RETRY_COUNT) {
                ((Casa) requireActivity()).runOnUiThread(new PageRunnable(2, this));
            }
            else {
                Fixture fixture = fixtures.get(fixtureIndex);
                DeviceLog.info(this + "refreshNextFixture " + fixtureIndex + " fixture=" + fixture);
                ((Casa) requireActivity()).domain.refreshFixture(fixture, new StateCallback(this, 1));
            }
        }
        else {
            // After the last fixture the page moves to the updating stage, and the next run tick
            // calls startRefresh.
            stage = STAGE_UPDATING;
        }
    }

    /**
     * Marks the upgrade complete and sets a 3-tick countdown, after which run pops the page. The
     * protocol version becomes 5 for a regular-grade network and 11 otherwise. Listeners are
     * notified only if that value changed, but the generation is bumped on every call.
     */
    public final void finishUpgrade() {
        actionText.setAlpha(0f);
        statusText.setText(R.string.firmware_upgrade_complete);
        stage = STAGE_COMPLETE;
        waitTicks = 3;
        int firmwareMode;
        if (this.device.grade == FirmwareGrade.FirmwareGradeRegular) {
            firmwareMode = 5;
        } else {
            firmwareMode = 11;
        }

        if (this.device.protocolVersion != firmwareMode) {
            this.device.protocolVersion = firmwareMode;
            this.device.notifyChanged();
        }

        this.device.bumpGeneration();
    }

    /**
     * Nulls each field after cancelling it, so calling this again is harmless. onStop, onClick and
     * onUpgradeFailed all rely on that.
     */
    public final void cancelTimers() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (pollTimer != null) {
            pollTimer.purge();
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * Called once per tick in the updating stage. While waitTicks is above 0, a call only counts
     * it down. Otherwise it prunes the finished switches and finishes when none remain. If no
     * updater is running and a connected switch exists, it starts a forced update on it. If no
     * switch is connected, it shows how many are left, for example "3" for three pending units,
     * and offers the more-info action.
     */
    public final void startRefresh() {
        if (waitTicks > 0) {
            --waitTicks;
            return;
        }
        Device switchDevice = pickSwitchDevice();
        if (switches.isEmpty()) {
            finishUpgrade();
        }
        else if (upgradeTask == null) {
            if (switchDevice != null) {
                upgradeTask = new FirmwareUpdater(switchDevice, null, switchDevice.getFirmwareGrade(), false, false);
                // The updater holds a page reference, which is how its progress reaches
                // onProgress.
                upgradeTask.page = this;
                upgradeTask.forced = true;
                upgradeTask.start();
            }
            else {
                statusText.setText(UiUtils.formatString((Casa) requireActivity(), R.string.firmware_upgrade_switches_m, switches.size()));
                actionText.setText(R.string.more_info);
                actionText.setAlpha(1f);
            }
        }
    }

    @Override
    public final void run() {
        switch (ControlTypes.ordinal(stage)) {
            case 3: {
                // A countdown set elsewhere delays the status check by that many ticks.
                if (waitTicks > 0) {
                    --waitTicks;
                    break;
                }
                int countAll = 0;
                int countCorrectFirmware = 0;
                int countOffline = 0;
                int countUpdating = 0;
                int firmwareVersion = ((Casa) requireActivity()).domain.firmwareVersion;
                ArrayList<Unit> units = device.getUnits();
                for (Unit unit : units) {
                    // Only active, visible units count. A unit counts as updating when its device
                    // is connected and reports an update state other than 0.
                    if (unit.isActive() && !unit.hidden) {
                        ++countAll;
                        if (unit.firmware >= firmwareVersion) {
                            ++countCorrectFirmware;
                        }
                        if (!unit.online) {
                            ++countOffline;
                        }
                        Device unitDevice = unit.getDevice();
                        if (unitDevice.isConnected() && unitDevice.getUpdateState() != 0) {
                            ++countUpdating;
                        }
                    }
                }

                int newStatus;
                // Example: 4 units, 1 current and 1 offline give seeding with some units off. 3
                // units, none current, none updating and all 3 offline give waiting, while 2
                // offline give updating. No counted units, or all units current, give complete.
                if (countAll != 0 && countCorrectFirmware != countAll) {
                    if (countUpdating <= 0 && countCorrectFirmware <= 0) {
                        newStatus = countOffline == countAll ? STATUS_WAITING : STATUS_UPDATING;
                    } else {
                        newStatus = countOffline > 0 ? STATUS_SEEDING_SOME_OFF : STATUS_SEEDING;
                    }
                }
                else {
                    newStatus = STATUS_COMPLETE;
                }
                // The alert and log run only on a change of status, so a status that stays the
                // same does not bring its alert back on every tick.
                if (newStatus != firmwareStatus) {
                    firmwareStatus = newStatus;

                    String statusName;
                    switch (firmwareStatus) {
                        case STATUS_NONE:
                            statusName = "FirmwareUpgradeStatusNone";
                            break;

                        case STATUS_WAITING:
                            statusName = "FirmwareUpgradeStatusWaiting";
                            break;

                        case STATUS_UPDATING:
                            statusName = "FirmwareUpgradeStatusUpdating";
                            break;

                        case STATUS_SEEDING:
                            statusName = "FirmwareUpgradeStatusSeeding";
                            break;

                        case STATUS_SEEDING_SOME_OFF:
                            statusName = "FirmwareUpgradeStatusSeedingSomeOff";
                            break;

                        case STATUS_COMPLETE:
                            statusName = "FirmwareUpgradeStatusComplete";
                            break;

                        default:
                            statusName = "null";
                            break;
                    }
                    DeviceLog.info(this + "updateFirmware status " + statusName);

                    // The previous alert is closed and alertHandle cleared before the branch for
                    // the new status may open another.
                    UiUtils.dismissDialog(alertHandle);
                    alertHandle = null;
                    switch (ControlTypes.ordinal(newStatus)) {
                        case 2: {
                            this.statusText.setText("");
                            // The first of the controller's sorted devices is offered for an
                            // update. Its confirmation result goes to ResultHandler with code 5.
                            ArrayList<Device> gateways = this.device.controller.getSortedDevices();
                            if (gateways != null && !gateways.isEmpty()) {
                                Device gateway = gateways.get(0);
                                DeviceLog.info(this + "updateFirmware " + gateway);
                                UpdatePage.confirmTedUpdate((Casa) requireActivity(), gateway, new ResultHandler(this, 5, gateway));
                                break;
                            }
                        }
                        // Without a device to update, fall through to the power notice.
                        case 1:
                            this.statusText.setText(R.string.firmware_upgrade_wait_update_m);
                            this.alertHandle = UiUtils.showAlert((Casa) requireActivity(), "UpgradePower", -1, R.string.firmware_upgrade_network_msg, R.string.ok, null, -1, null);
                            break;
                        case 3:
                        case 4: {
                            int seedingMessage;
                            if (newStatus == STATUS_SEEDING_SOME_OFF) {
                                seedingMessage = R.string.firmware_upgrade_seeding_some_off_m;
                            } else {
                                seedingMessage = R.string.firmware_upgrade_seeding_m;
                            }
                            // Both seeding statuses show one alert and differ only in its message.
                            // Confirming goes to ConfirmDialogListener with code 0.
                            this.alertHandle = UiUtils.showAlert((Casa) requireActivity(), "UpgradeSeeding", -1, seedingMessage, R.string.ok, new ConfirmDialogListener(this, 0), -1, null);
                            break;
                        }
                        case 5:
                            this.updateSwitches();
                            break;
                    }
                }
                break;
            }

            case 4: {
                startRefresh();
                break;
            }

            case 5: {
                // The post-decrement means that, with the 3 ticks set by finishUpgrade, the page
                // is popped on the fourth call, when the counter reads 0.
                if (waitTicks-- <= 0) {
                    DeviceLog.info(this + "complete");
                    cancelTimers();
                    progressBar.setAlpha(0f);
                    ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
                }
                break;
            }
        }
    }

    @Override
    public final void onProgress(int progress, float ratio) {
        BtDeviceConnection connection = upgradeTask != null ? upgradeTask.fixture : null;
        Unit unit = connection != null ? connection.unit : null;
        String loading = "";
        String unitName = unit != null ? unit.name() : "";
        switch (ControlTypes.ordinal(progress)) {
            case 0: {
                loading = UiUtils.getString((Casa) requireActivity(), R.string.firmware_upgrade_connecting);
                break;
            }

            case 1:
            case 2: {
                loading = UiUtils.getString((Casa) requireActivity(), R.string.firmware_upgrade_unlocking);
                break;
            }

            case 3: {
                if (upgradeTask != null && upgradeTask.targetFixture != null) {
                    String prepare = UiUtils.formatString((Casa) requireActivity(), R.string.firmware_upgrade_prepare_m, upgradeTask.targetFixture.model);
                    Locale locale = Locale.US;
                    // ratio is a fraction. For example, 0.456 rounds to 46 and reads "(46 %)".
                    int percent = Math.round(ratio * 100f);
                    loading = prepare + " (" + percent + " %)";
                }
                break;
            }

            case 4: {
                loading = UiUtils.formatString((Casa) requireActivity(), R.string.firmware_upgrade_uploading_m, Math.round(ratio * 100f));
                break;
            }

            case 6: {
                // When a transfer ends, the updater is dropped so startRefresh can start the next
                // switch after 3 ticks. Resetting firmwareStatus to none makes the next status
                // check report again.
                this.upgradeTask = null;
                this.firmwareStatus = STATUS_NONE;
                this.waitTicks = 3;
                break;
            }
            case 7: {
                String message = UiUtils.getString((Casa) requireActivity(), R.string.firmware_upgrade_transfer_disconnected);
                this.upgradeTask = null;
                this.firmwareStatus = STATUS_NONE;
                // A disconnect waits 10 ticks before the next attempt. The early return keeps this
                // message from being overwritten by the shared code below.
                this.waitTicks = 10;
                this.statusText.setText(message);
                return;
            }
        }

        if (!loading.isEmpty()) {
            Locale locale = Locale.US;
            loading = StringFormat.concat(unitName, "\n", loading);
        }
        statusText.setText(loading);
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DeviceLog.debug(this + "onCreateView");
        return inflater.inflate(R.layout.firmware_upgrade, container, false);
    }

    /**
     * Undoes onPrepareStart's navigating flag and screen-on flag, then stops any running updater
     * and the timers, so nothing keeps running after the page stops.
     */
    @Override
    public final void onStop() {
        ((Casa) requireActivity()).ui.navigating = false;
        super.onStop();
        ((Casa) requireActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (upgradeTask != null) {
            upgradeTask.cancel();
            upgradeTask = null;
        }
        cancelTimers();
    }

    @Override
    public final void onClick(View v) {
        if (v.getTag() == "back") {
            // Timers and the updater are stopped before leaving, so no tick or progress call
            // reaches a page that has been popped.
            cancelTimers();
            if (upgradeTask != null) {
                upgradeTask.cancel();
                upgradeTask = null;
            }
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
        }
        else {
            if (v.getId() == R.id.actionText) {
                // In the pausing stage the action stops the current updater and finishes the
                // upgrade. In any other stage it runs CallbackAdapter2 with code 3 once the cloud
                // connection is up.
                if (stage == STAGE_PAUSING) {
                    if (upgradeTask != null) {
                        upgradeTask.cancel();
                        upgradeTask = null;
                    }
                    finishUpgrade();
                }
                else {
                    ((Casa) requireActivity()).cloudConnector.executeWhenConnected(new CallbackAdapter2(3, this));
                }
            }
            else if (v.getId() == R.id.aboutText) {
                AboutPage aboutPage = (AboutPage) UI.openPage(
                        (Casa) requireActivity(),
                        "AboutPage",
                        AboutPage.class,
                        true,
                        true,
                        this.parentScreen,
                        null,
                        null);
                // The About page is given the domain's firmware version right after it is opened.
                aboutPage.firmwareVersion = ((Casa) requireActivity()).domain.firmwareVersion;
            }
        }
    }
}
