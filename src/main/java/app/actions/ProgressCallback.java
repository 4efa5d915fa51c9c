/*
 * Relays progress reports to a listener as status items. When a result object arrives, it starts a
 * DiagnosticsReporter with that result on the gateway's executor, passing along the stored
 * constructor arguments unchanged.
 */
package app.actions;

import app.bluetooth.gatt.ValueCallback;

import veldenia.ambi.ui.Casa;

import java.util.concurrent.ScheduledExecutorService;

import app.log.Callback;
import app.log.ValueItem;

import org.json.JSONObject;

public final class ProgressCallback implements ValueCallback {

    public final String email;

    public final String message;

    public final FloatBuilder gateway;

    public final Callback listener;

    public final boolean withDiagnostics;

    public final Casa casa;

    public ProgressCallback(FloatBuilder action, Callback handler, Casa casa, String email, String description, boolean includeVersion) {
        this.gateway = action;
        this.listener = handler;
        this.casa = casa;
        this.email = email;
        this.message = description;
        this.withDiagnostics = includeVersion;
    }

    @Override
    public final void onValue(float progress, JSONObject result) {
        FloatBuilder receiver = this.gateway;
        // Progress is scaled by 100 and truncated to an int, so 0.425 gives 42 and 0.999 gives 99.
        ValueItem item = new ValueItem(new ItemKey(1, (int) (progress * 100), ""));
        Callback listener = this.listener;
        receiver.publish(item, listener);
        // A null result means a progress-only report. Each non-null result queues its own report,
        // so two results give two reports.
        if (result != null) {
            DiagnosticsReporter task = new DiagnosticsReporter(receiver, casa, email, message, withDiagnostics, result, listener);
            ((ScheduledExecutorService)receiver.executor).execute(task);
        }
    }

}
