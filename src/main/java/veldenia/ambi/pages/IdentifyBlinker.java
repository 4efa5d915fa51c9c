/*
 * Makes a device blink so the user can find it. start takes one of two routes: an extended
 * Bluetooth device gets blinkDevice with 60 through BluetoothConnector, while any other device
 * gets the start dialog, a level of 0 and a repeating timer task. stop undoes either route and
 * drops the timer and task, so a later start builds fresh ones.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import net.torranor.NetworkSettings;
import app.device.Device;
import app.ui.dialog.ShapedDialogBuilder;
import app.model.KeyRole;
import app.model.ManualControl;
import app.model.Unit;
import app.tasks.DispatchTask;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Timer;
import java.util.TimerTask;

public final class IdentifyBlinker {
    public Timer blinkTimer;
    public DispatchTask blinkTask;
    public boolean blinking;
    public float dimLevel;
    public final Casa activity;
    public final Device controller;

    public IdentifyBlinker(Casa activity, Device controller) {
        this.activity = activity;
        this.controller = controller;
    }

    public final void showStartDialog() {
        Device controller = this.controller;
        Unit unit = controller.getUnit();
        // The naming dialog appears only when the controller has a unit and a network holding the
        // RoleManager role; in every other case an alert with dismiss listener kind 1 is shown
        // instead.
        if (unit != null && controller.getNetwork() != null) {
            Network2 network = controller.getNetwork();
            if (network.hasRole(KeyRole.RoleManager)) {
                Casa casa = this.activity;
                View view = casa.getLayoutInflater().inflate(2131492943, null);
                TextView nameInput = (TextInputEditText) view.findViewById(2131297458);
                String name = unit.name();
                // A null or empty unit name leaves the field as inflated.
                if (!TextUtils.isEmpty(name)) {
                    nameInput.setText(name);
                }
                ShapedDialogBuilder builder = UiUtils.createDialog(casa, 2131820966, null, 2131820728, null, 2131820677,
                        new DialogClickListener4(this, nameInput, unit, 6), 2131820638, new DialogDismissListener(this, 0));
                builder.setView(view);
                UiUtils.showDialog(casa, "StartBlinker", builder, true);
                return;
            }
        }
        DialogDismissListener dismissListener = new DialogDismissListener(this, 1);
        UiUtils.showAlert(this.activity, "StartBlinker", -1, 2131820966, -1, null, 2131820638, dismissListener);
    }

    public final void start() {
        int interval;
        Device controller = this.controller;
        if (BluetoothConnector.isExtendedDevice(controller)) {
            BluetoothConnector.blinkDevice(controller, 60, new ActionCallback2(10, this));
        } else {
            showStartDialog();
            this.dimLevel = 0.0f;
            Unit unit = controller.getUnit();
            if (unit != null) {
                unit.setLevelValue(this.dimLevel);
            }
            // A timer is created only when none exists, so calling start twice doesn't stack two
            // blinking tasks.
            if (this.blinkTimer == null) {
                Timer timer = new Timer();
                this.blinkTimer = timer;
                this.blinkTask = new DispatchTask(14, this);
                Network2 network = controller.getNetwork();
                NetworkSettings settings = network != null ? network.getSettings() : null;
                ManualControl manual = settings != null ? (ManualControl) settings.extra : null;
                if (manual != null) {
                    // The period is (tapDuration / 100 + 0.5) seconds, rounded to ms: tapDuration
                    // 80 gives 1.3 s, or 1300 ms, the same as the default; tapDuration 20 gives
                    // 700 ms.
                    interval = (int) Math.round(((manual.tapDuration / 100.0d) + 0.5d) * 1000.0d);
                } else {
                    interval = 1300;
                }
                if (!BluetoothConnector.isExtendedDevice(controller)) {
                    // The first run is immediate (delay 0), and it then repeats every interval ms.
                    timer.schedule(this.blinkTask, 0L, interval);
                }
            }
        }
    }

    public final void stop() {
        Device controller = this.controller;
        if (BluetoothConnector.isExtendedDevice(controller)) {
            // For extended devices the blinking is ended by calling blinkDevice with 0 and no
            // callback.
            BluetoothConnector.blinkDevice(controller, 0, null);
        }
        // A cancelled TimerTask or Timer can't be scheduled again, so both are set to null here
        // and start creates new ones.
        TimerTask timerTask = this.blinkTask;
        if (timerTask != null) {
            timerTask.cancel();
            this.blinkTask = null;
        }
        Timer timer = this.blinkTimer;
        if (timer != null) {
            timer.purge();
            this.blinkTimer.cancel();
            this.blinkTimer = null;
        }
        this.blinking = false;
    }
}
