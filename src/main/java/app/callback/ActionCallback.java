package app.callback;

import app.dispatch.TaskDispatcher;
import app.foreign.BackendGateway;
import app.hue.DispatchAdapter;

import veldenia.ambi.gateway.cloud.CloudConnector;

import org.json.JSONObject;

/**
 * A step posted to the UI thread for a cloud gateway's service action. target is the
 * BackendGateway and payload the diagnostics report collected for it; flag is kept as given.
 */
public final class ActionCallback implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final boolean flag;

    public ActionCallback(int kind, Object target, Object payload, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
    }

    /**
     * Sends the report as feedback once the cloud is connected; DispatchAdapter kind 4 answers
     * the service action with the outcome.
     */
    @Override
    public final void run() {
        BackendGateway gateway = (BackendGateway) this.target;
        CloudConnector connection = gateway.app.domain.cloudConnector;
        connection.executeWhenConnected(new TaskDispatcher(connection, (JSONObject) this.payload, new DispatchAdapter(4, this), 18));
    }
}
