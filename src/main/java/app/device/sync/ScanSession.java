package app.device.sync;

import android.content.IntentFilter;
import android.os.Handler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import app.base.ComponentBase;

import app.hub.Hub;

import app.events.PendingRequest;

/**
 * pendingRequest is the consumer that RequestTimeoutTask notifies; it is null once finished.
 */
public final class ScanSession extends ComponentBase {
    public final Hub hub;
    public PendingRequest pendingRequest;
    public ScheduledFuture timeoutTask;

    public ScanSession(ScheduledExecutorService executor, Handler handler, Hub hub) {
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
