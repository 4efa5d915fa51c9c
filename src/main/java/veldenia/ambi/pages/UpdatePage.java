/*
 * Drives a firmware update screen for the Bluetooth fixture held in updateState. When the view
 * starts, the page keeps the screen on and wires the widgets. It then shows the updating state at
 * once if the fixture is reachable; otherwise it shows the idle state and schedules a 500 ms poll
 * task. A tap on the action button stops polling and, when the fixture is reachable, runs a
 * warning check on the listed board firmware before the update continues. Progress callbacks
 * update the bar and the status text per step and are forwarded to an optional progressListener,
 * and onStop undoes the flags, cancels updateState and stops polling.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.DoneCallback;
import app.bluetooth.gatt.FirmwareUpdater;
import app.bluetooth.gatt.ProgressListener;
import app.device.Device;
import app.log.DeviceLog;
import app.model.Fixture;
import app.model.FirmwareGrade;
import app.model.FirmwarePackage;
import app.model.Unit;
import app.tasks.DispatchTask;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import errors.ErrorLog;
import types.ControlTypes;

import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class UpdatePage extends BaseScreenFragment implements ProgressListener, Runnable {
    /**
     * Read by isUpdateAvailable, setupToolbarButtons and onStop, so it has to be assigned before
     * onPrepareStart runs.
     */
    public FirmwareUpdater updateState;
    public TextView actionButton;
    public ProgressBar progressBar;
    public ImageView iconLeft;
    public ImageView iconRight;
    public TextView statusText;
    public TextView titleText;
    /**
     * pollTimer and pollTask exist only while the idle state waits for the fixture; stopPolling
     * clears both.
     */
    public Timer pollTimer;
    public DispatchTask pollTask;
    /**
     * Records which state is on screen: true after showUpdating, false after showIdle; run
     * compares reachability against it.
     */
    public boolean updating;
    public TextView channelText;
    /**
     * Optional second receiver of every onProgress call, invoked after the bar is set.
     */
    public ProgressListener progressListener;

    @Override
    public void onPrepareStart() {
        // 128 = FLAG_KEEP_SCREEN_ON
        ((Casa) requireActivity()).getWindow().addFlags(128);
        ((Casa) requireActivity()).ui.navigating = true;
        // Without a view nothing is wired, but the keep-screen-on and navigating flags set above
        // stay until onStop.
        View view = getView();
        if (view == null) {
            return;
        }
        view.setBackgroundColor(((Casa) requireActivity()).getResources().getColor(2131099826, null));
        this.iconLeft = (ImageView) view.findViewById(2131297796);
        this.iconRight = (ImageView) view.findViewById(2131297797);
        this.statusText = (TextView) view.findViewById(2131297804);
        this.titleText = (TextView) view.findViewById(2131297801);
        this.progressBar = (ProgressBar) view.findViewById(2131297802);
        this.actionButton = (TextView) view.findViewById(2131297803);
        this.actionButton.setOnClickListener(this);
        // Status and progress start invisible and the button disabled; showUpdating, showIdle or a
        // click reveal them.
        this.statusText.setAlpha(0.0F);
        this.progressBar.setAlpha(0.0F);
        this.progressBar.setMax(100);
        ErrorLog.applyTint((Casa) requireActivity(), 2131100557, null, this.actionButton);
        this.actionButton.setEnabled(false);

        String channel = ((Casa) requireActivity()).domain.updateChannel;
        channelText = view.findViewById(2131297795);
        String production = ((Casa) requireActivity()).appMode.vendorInfo.updateChannel;
        // A null channel is never custom. Otherwise it is custom when it differs from the site's
        // production channel, or from "veldenia" when the site has none.
        boolean isCustom = (channel != null) && ((production == null) ? !channel.equals("veldenia")
                    : !channel.equals(production)  );
        // E.g. channel "beta" with production "stable" is custom and gets the formatted notice,
        // and channel "veldenia" with production "stable" is also custom but gets the
        // general-channel message.
        if (isCustom)
        {
            channelText.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
            // Places the action button below the channel notice within the RelativeLayout.
            params.addRule(RelativeLayout.BELOW, 2131297795);
        }
        if (isCustom)
        {
            String channelMsg;
            // Reached only when production is set and differs from "veldenia".
            if (channel.equals("veldenia"))
            {
                channelMsg = "Updating from general Lumora production channel.";
            } else channelMsg = String.format(Locale.US, "Custom update channel is selected: '%s'\nUpdate only if instructed by Lumora Support.\nSend feedback message \"#update from prod\" to disable.", channel);

            channelText.setText(channelMsg);
        }

        if (isUpdateAvailable())
            showUpdating();
        else {
            showIdle();

            // The null check prevents a second timer when the page is started again while still
            // idle; the task, given this page, starts at once and repeats every 500 ms.
            if (pollTimer == null) {
                pollTimer = new Timer();
                pollTask = new DispatchTask(17, this);
                pollTimer.schedule(pollTask, 0, 500);
            }
        }
    }

    @Override
    public void onProgress(int step, float progress) {
        // progress is scaled as a fraction onto the bar's max of 100; e.g. 0.426 rounds to 43.
        this.progressBar.setProgress(Math.round(progress * 100.0f));
        if (this.progressListener != null) {
            this.progressListener.onProgress(step, progress);
        }
        // ControlTypes.ordinal maps the raw step to a case index; any other index changes only the
        // bar.
        switch (ControlTypes.ordinal(step)) {
            case 0:
                this.statusText.setText(2131822364);
                return;
            case 1:
                // Fall through
            case 2:
                this.statusText.setText(2131822363);
                return;
            case 3:
                // The package description is shown only when both updateState and its firmware are
                // present; otherwise the previous status text stays.
                if (this.updateState == null) {
                    return;
                }
                FirmwarePackage firmwarePackage = this.updateState.firmware;
                if (firmwarePackage != null) {
                    this.statusText.setText(getResources().getString(2131822367, new Object[]{firmwarePackage.describe((Casa) requireActivity()) }));
                    return;
                }
                return;
            case 4:
                this.progressBar.setAlpha(0.0f);
                // The bar is hidden and the percentage moves into the text, e.g. 0.5 becomes 50.
                this.statusText.setText(UiUtils.formatString((Casa) requireActivity(), 2131822368, Integer.valueOf(Math.round(progress * 100.0f)) ));
                return;
            case 5:

                this.progressBar.setAlpha(0.0f);
                this.statusText.setText(2131822369);
                return;
            // The only step in this switch that re-enables the action button, now with a new
            // label.
            case 6:
                this.iconLeft.clearAnimation();
                this.iconRight.clearAnimation();
                this.progressBar.setAlpha(0.0f);
                this.actionButton.setAlpha(1.0f);
                ErrorLog.applyTint((Casa) requireActivity(), 2131100533, null, this.actionButton);
                this.actionButton.setEnabled(true);
                this.actionButton.setText(2131820696);
                this.statusText.setText(2131822365);
                return;
            // Also hides the title and leaves the button as it was.
            case 7:
                this.progressBar.setAlpha(0.0f);
                this.titleText.setAlpha(0.0f);
                this.statusText.setText(2131822366);
                this.iconLeft.clearAnimation();
                this.iconRight.clearAnimation();
                return;
            default:
                return;
        }
    }

    @Override
    public View createChildView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        DeviceLog.info(this + "onCreateView");
        return layoutInflater.inflate(2131493138, viewGroup, false);
    }

    @Override
    public void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar toolbar = obtainToolbarController();
        if (toolbar != null) {
            // The toolbar title is the fixture's name, or empty when no fixture is set.
            BtDeviceConnection c = this.updateState.fixture;
            toolbar.setTitle(c!=null ? c.name() : "");
        }
    }

    /**
     * Reachable means a fixture with a device and a signal of at least -80; e.g. rssi -80 passes
     * and -81 fails.
     */
    public boolean isUpdateAvailable()
    {
        BtDeviceConnection c = this.updateState.fixture;
        return c != null && (c.device != null) && c.rssi >= -80;
    }

    /**
     * Switches to the ready-to-update state and stops polling; polling restarts only when
     * onPrepareStart finds the fixture unreachable.
     */
    public void showUpdating()
    {
        updating = true;
        ErrorLog.applyTint((Casa) requireActivity(), 2131100533, null, this.actionButton);
        this.actionButton.setAlpha(1.0f);
        this.actionButton.setEnabled(true);
        this.statusText.setText("");
        this.titleText.setText(2131822361);
        this.statusText.setAlpha(0.0f);
        stopPolling();
    }

    /**
     * Each part is cancelled and nulled only if present, so repeated calls, or calls with no
     * timer, do nothing more.
     */
    public void stopPolling()
    {
        if (pollTask != null)
        {
            pollTask.cancel();
            pollTask = null;
        }
        if (pollTimer != null)
        {
            // purge drops cancelled tasks from the queue before cancel stops the timer thread.
            pollTimer.purge();
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * Hides the action button and shows the waiting status; polling is left as it is.
     */
    public void showIdle()
    {
        updating = false;
        this.actionButton.setAlpha(0.0f);
        this.statusText.setAlpha(1.0f);
        this.titleText.setText(2131822360);
        this.statusText.setText(2131822370);
    }

    /**
     * True only for a Bluetooth device whose fixture board is one of two listed values and whose
     * firmware version is at or below a grade-dependent limit: 0x1A16 for the regular grade,
     * 0x2003 for any other. E.g. a listed board at the regular grade with version 0x1A17 gives
     * false.
     */
    public static boolean isTedFirmware(Device d)
    {
        if (d == null || !d.isBluetooth())
            return false;
        Fixture fx = d.getFixture();
        if (fx == null)
            return false;

        // TED boards running firmware up to these versions
        boolean fail = fx.board == 0xCE00 || fx.board == 0xCE01;
        if (fail)
        {
            FirmwareGrade fg = d.getFirmwareGrade();
            if (fg == FirmwareGrade.FirmwareGradeRegular)
                return d.getFirmwareVersion() <= 0x1A16;
            else return d.getFirmwareVersion() <= 0x2003;
        }

        return false;
    }

    /**
     * Calls r with true at once for a null or non-Bluetooth device, and also when neither the
     * device nor any unit of its network matches isTedFirmware. Otherwise r is handed to the
     * warning dialog's listeners.
     */
    public static void confirmTedUpdate(Casa activity, Device d, DoneCallback r)
    {
        if (d == null || !d.isBluetooth())
        {
            r.onDone(true);
            return;
        }

        boolean fail = isTedFirmware(d);
        Network2 n = d.getNetwork();

        // A device without a network, or with an empty unit list, is judged on its own firmware
        // alone.
        List<Unit> units = n != null ? n.getUnits() : null;
        if (units != null && !units.isEmpty())
        {
            for (Unit u : units)
            {
                if (isTedFirmware(u.getDevice()))
                {
                    fail = true;
                    break;
                }
            }
        }

        if (!fail)
        {
            r.onDone(true);
            return;
        }

        // The first button's listener gets the network and r, the second only r; what r receives
        // is up to those listeners.
        UiUtils.showWarningDialog(activity, "tedWarning", UiUtils.getString(activity, 2131821680), "Because network contains TED firmware having problems to update the fix is to set them on 100%. Power up all those units and don't switch light off or power them down during update process.", 2131820677, new NetworkDialogClickListener(n, r, 0), 2131820638, new CalibrateCallback(15, r));
    }

    /**
     * Reverses the keep-screen-on and navigating flags set in onPrepareStart, cancels any update
     * in updateState and stops polling.
     */
    @Override
    public void onStop() {
        ((Casa) requireActivity()).ui.navigating = false;
        ((Casa) requireActivity()).getWindow().clearFlags(128);
        this.iconLeft.clearAnimation();
        this.iconRight.clearAnimation();
        super.onStop();
        this.updateState.cancel();
        stopPolling();
    }

    @Override
    public void onClick(View view) {
        // Every click first greys out and disables the action button, including a click on the
        // back view.
        ErrorLog.applyTint((Casa) requireActivity(), 2131100557, null, this.actionButton);
        this.actionButton.setEnabled(false);
        if (view.getTag() == "back") {
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
            return;
        }
        if (view.getId() == 2131297803) {
            this.statusText.setAlpha(1.0f);
            this.statusText.setText("");
            this.progressBar.setAlpha(1.0f);
            stopPolling();

            // Reachability is checked again at tap time; if the fixture dropped away, the page
            // shows the same status text as step 6 of onProgress and does not start.
            if (isUpdateAvailable())
            {
                // The update continues only through the ActionCallback2 given here, either
                // directly or after the warning dialog.
                confirmTedUpdate((Casa) requireActivity(), updateState.fixture, new ActionCallback2(13, this));
            } else
            {
                this.iconLeft.clearAnimation();
                this.iconRight.clearAnimation();
                this.progressBar.setAlpha(0.0f);
                this.titleText.setAlpha(0.0f);
                this.statusText.setText(2131822365);
            }
        }
    }

    /**
     * Switches the screen only when reachability differs from updating, so repeated calls with no
     * change do nothing; e.g. updating false and a reachable fixture calls showUpdating.
     */
    @Override
    public void run() {
        boolean available = this.isUpdateAvailable();
        if (available == this.updating)
            return;
        if (available)
        {
            this.showUpdating();
        }
        else
        {
            this.showIdle();
        }
    }
}
