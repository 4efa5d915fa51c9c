package app.device.sync;

import android.content.IntentFilter;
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

    // ComponentBase is a merged base: a session plays none of its receiver or grid roles.
    @Override
    public void refresh() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void dispose() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IntentFilter createIntentFilter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSize() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSpanSize(int position) {
        throw new UnsupportedOperationException();
    }
}
