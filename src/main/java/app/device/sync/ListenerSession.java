package app.device.sync;

import android.os.Handler;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import app.base.ComponentBase;

import app.hub.Hub;

/**
 * state2 holds the PendingRequest read by ViewUpdateTask; null means nobody is waiting.
 */
public final class ListenerSession extends ComponentBase {
    public Object state2;
    public final Hub hub;
    /** The load of the node list running on this session; one runs at a time. */
    public Future pendingTask;

    public ListenerSession(ScheduledExecutorService executor, Handler handler, Hub hub) {
        super(executor, handler);
        this.hub = hub;
    }

}
