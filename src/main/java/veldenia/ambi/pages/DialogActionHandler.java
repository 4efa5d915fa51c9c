package veldenia.ambi.pages;

import android.content.DialogInterface;

import app.bluetooth.gatt.DoneCallback;
import app.log.DeviceLog;
import app.log.SoftInputDialogFragment;
import app.model.BoolListener;
import app.model.KeyStore;
import app.ui.dialog.ShapedDialogBuilder;
import model.Network2;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

/**
 * Carries an edit of a network's settings and keys to the units and the cloud. The settings are
 * applied first (completion). A changed key store becomes the network's pending store, so the
 * sync that follows sends it (phase one, PhaseRunnable 1 and ConnectionCallback 1); once it is
 * through, the network is opened and the store committed (phase two, PhaseRunnable 3), and the
 * committed network is synced again (connect). The listener hears true when that sync is done
 * (reset), and false when the user cancels or a failure notice is closed (dismiss). Cancelling while
 * keys are pending rolls the pending store back (DialogButtonListener 2).
 */
public final class DialogActionHandler {
    public final Network2 network;
    public final DoneCallback completion;
    public final KeyStore keyStore;
    public final BoolListener listener;
    /** The keys go out in two phases; without a changed store one sync does. */
    public final boolean enabled;
    /** A cancel rolls the pending key store back. */
    public final boolean dismissOnClick;
    public SoftInputDialogFragment dialog;
    public boolean synced;
    public boolean finished;

    public DialogActionHandler(Network2 network, DoneCallback completion, KeyStore keyStore, BoolListener listener) {
        this.network = network;
        this.completion = completion;
        this.keyStore = keyStore;
        this.listener = listener;
        this.enabled = keyStore != null;
        this.dismissOnClick = keyStore != null;
    }

    public final Casa getHost() {
        return network.dispatcher.activity;
    }

    /** What the phases run on: the network's unit connection. */
    public final Object getConnection() {
        return network.controller;
    }

    /** Started by TransactionProgressListener once the host takes it. */
    public final void start() {
        DeviceLog.info(this + " start: " + network);
        if (completion != null) {
            completion.onDone(true);
        }
        if (keyStore != null) {
            network.pendingKeyStore = keyStore;
            network.notifyChanged();
            UiUtils.runPhase(0, getConnection(), new PhaseRunnable(this, 1));
        } else {
            connect();
        }
    }

    /** Syncs the network now that its keys are in place; the outcome ends in reset or dismiss. */
    public final void connect() {
        network.synchronize(success -> {
            synced = success;
            new ActionCallback2(7, this).onDone(success);
            // Without keys no dialog is open for ActionCallback2 to close, so this sync ends the flow.
            if (!enabled) {
                reset();
            }
        });
    }

    /** The keys are synced: the listener hears how the sync went. */
    public final void reset() {
        if (!finished) {
            finished = true;
            UiUtils.runPhase(0, getConnection(), new PhaseRunnable(this, synced ? 2 : 0));
        }
    }

    /** Closes the dialog; a flow that has not finished reports false. */
    public final void dismiss() {
        if (dialog != null) {
            UiUtils.dismiss(dialog);
            dialog = null;
        }
        if (!finished) {
            finished = true;
            UiUtils.runPhase(0, getConnection(), new PhaseRunnable(this, 0));
        }
    }

    /** -1 leaves a button out. */
    public final void showDialog(int messageRes, int positiveRes, int negativeRes, boolean cancelable,
                                 DialogInterface.OnClickListener listener) {
        Casa casa = getHost();
        ShapedDialogBuilder builder = UiUtils.buildDialog(casa, -1, null, messageRes, null,
                positiveRes, positiveRes != -1 ? listener : null, negativeRes, negativeRes != -1 ? listener : null);
        dialog = UiUtils.showFragment(casa, "keyUpdate", builder, false);
        // No dialog once the app has closed its activity.
        if (dialog != null) dialog.setCancelable(cancelable);
    }
}
