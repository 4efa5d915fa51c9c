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
 * its Bluetooth gateway holds (conflict state 3). A timer task (DispatchTask 9) polls every 500 ms
 * on the UI thread; once the conflict is gone the waiting callback is answered with success. The
 * alert's sync button (DialogClickHandler 0) syncs the network and refreshes afterwards; its cancel
 * button (DialogClickListener 0) answers false. One controller serves the UI (UI.scheduledTask),
 * so a new request resets it first.
 */
public final class ConnectionController implements Runnable {
    public Object network;
    public DoneCallback resultCallback;
    public Object timer;
    public TimerTask task;
    /** Set while a poll waits on the UI thread, so ticks don't pile up. */
    public boolean posted;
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

    /** One poll on the UI thread: a resolved conflict answers the request. */
    @Override
    public final void run() {
        this.posted = false;
        if (this.task != null && this.network != null && !hasConflict()) {
            finish(true);
        }
    }

    /**
     * After a sync: a resolved conflict answers the request, one that is still there shows the
     * alert again (its buttons close it).
     */
    public final void refresh() {
        if (this.network == null) {
            return;
        }
        if (!hasConflict()) {
            finish(true);
            return;
        }
        SoftInputDialogFragment shown = (SoftInputDialogFragment) this.alert;
        if (shown == null || !shown.isAdded()) {
            this.alert = UiUtils.showAlert(getActivity(), "ConflictAlertOne", 2131821799, 2131821797,
                    2131820719, new DialogClickHandler(0, this), 2131820676, new DialogClickListener(this, 0));
        }
    }

    /** Answers the waiting callback and stops polling. */
    public final void finish(boolean success) {
        Network2 current = (Network2) this.network;
        DoneCallback waiting = this.resultCallback;
        reset();
        if (current != null) {
            current.notifyLogin(waiting, success);
        }
    }

    /** The request was answered by a button: stop polling and close the alert. */
    public final void dismiss() {
        reset();
    }

    /** The UI goes away: polling stops and the alert closes without answering. */
    public final void release() {
        reset();
    }

    /** Stops the timer, closes the alert and forgets the network and callback. */
    public final void reset() {
        Timer running = (Timer) this.timer;
        if (running != null) {
            running.cancel();
        }
        this.timer = null;
        this.task = null;
        this.posted = false;
        SoftInputDialogFragment shown = (SoftInputDialogFragment) this.alert;
        this.alert = null;
        if (shown != null) {
            UiUtils.dismissQuietly(shown);
        }
        this.network = null;
        this.resultCallback = null;
    }
}
