/*
 * Callback that disconnects the wrapped ConnectionState and then passes the result unchanged to
 * the next callback; every mode does the same.
 */
package app.ui.handlers;

import app.bluetooth.gatt.DoneCallback;

public final class ResultForwarder implements DoneCallback {

    public final int mode;
    public final ConnectionState target;
    public final DoneCallback callback;

    public ResultForwarder(ConnectionState state, DoneCallback callback, int mode) {
        this.mode = mode;
        this.target = state;
        this.callback = callback;
    }

    @Override
    public final void onDone(boolean success) {

        switch (mode) {
            // Disconnect runs first, so the next callback sees pendingItems already cleared.
            case 0: target.disconnect(); callback.onDone(success);
            return;

            case 1: target.disconnect(); callback.onDone(success);
            return;

            default: target.disconnect(); callback.onDone(success);
            return;

        }
    }
}
