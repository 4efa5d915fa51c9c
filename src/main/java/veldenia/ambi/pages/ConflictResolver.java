package veldenia.ambi.pages;

import app.bluetooth.commands.NetworkConfiguration;
import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.DoneCallback;
import app.log.SoftInputDialogFragment;

import model.Network2;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds back a role request of the selected network while its configuration conflicts with the one
 * its Bluetooth gateway holds (conflict state 3). A timer task polls every 500 ms; once the
 * conflict is gone the waiting callback is answered with success. One resolver serves the UI, so
 * a new request resets it first.
 */
public final class ConflictResolver {
    public Object network;
    public DoneCallback callback;
    public Object timer;
    public TimerTask task;
    public Object alert;

    /** The activity of the network's domain; the last started one without a network. */
    public final Casa getActivity() {
        Network2 current = (Network2) this.network;
        return current != null ? current.domain.casa : Casa.instance;
    }

    /** True while the network's gateway configuration still reports a conflict. */
    public final boolean hasConflict() {
        Network2 current = (Network2) this.network;
        if (current == null) {
            return false;
        }
        BaseGateway gateway = current.controller.bluetoothController;
        NetworkConfiguration sync = gateway != null ? gateway.configuration : null;
        return sync != null && sync.conflictState == 3;
    }

    /** Answers the waiting callback and stops polling. */
    public final void finish(boolean success) {
        Network2 current = (Network2) this.network;
        DoneCallback waiting = this.callback;
        reset();
        if (current != null) {
            current.notifyLogin(waiting, success);
        }
    }

    /** Stops the timer, closes the alert and forgets the network and callback. */
    public final void reset() {
        Timer running = (Timer) this.timer;
        if (running != null) {
            running.cancel();
        }
        this.timer = null;
        this.task = null;
        SoftInputDialogFragment shown = (SoftInputDialogFragment) this.alert;
        this.alert = null;
        if (shown != null) {
            UiUtils.dismissQuietly(shown);
        }
        this.network = null;
        this.callback = null;
    }
}
