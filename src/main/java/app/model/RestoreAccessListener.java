package app.model;

import android.content.DialogInterface;

import app.bluetooth.gatt.DoneCallback;
import model.Network2;

/**
 * The button of the "restore access failed" alert that gives up: the login that asked for the
 * restore is answered with the outcome of the failed attempt.
 */
public final class RestoreAccessListener implements DialogInterface.OnClickListener {
    public final Network2 network;
    public final DoneCallback callback;
    public final boolean success;

    public RestoreAccessListener(Network2 network, DoneCallback callback, boolean success) {
        this.network = network;
        this.callback = callback;
        this.success = success;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.network.notifyLogin(this.callback, this.success);
    }
}
