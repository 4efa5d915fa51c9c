/*
 * Component state for a scan: the hub, the page's pending request that RequestTimeoutTask reports
 * to and clears, and the handle of a scheduled timeout.
 */
package app.device.sync;

import android.os.Handler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import app.base.ComponentBase;

import app.hub.Hub;

import app.events.PendingRequest;

public final class ScanSession extends ComponentBase {
    public final Hub hub;
    public PendingRequest pendingRequest;
    public ScheduledFuture timeoutTask;

    public ScanSession(ScheduledExecutorService executor, Handler handler, Hub hub) {
        super(executor, handler);
        this.hub = hub;
    }

}
