package app.callback;

import app.cloud.network.ResultCallback;

/** Holds the callback that a result is handed to (ScanCallbackTask, any kind past those it names). */
public class CallbackHolder {
    public final ResultCallback callback;

    public CallbackHolder(ResultCallback callback) {
        this.callback = callback;
    }
}
