package app.analytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The analytics worker: one thread on which the core's background work runs. checkState tells a
 * caller off the worker thread.
 */
public final class SecondaryLogger extends AnalyticsComponent {
    private volatile Thread worker;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Measurement Worker");
        thread.setDaemon(true);
        this.worker = thread;
        return thread;
    });

    public SecondaryLogger(DataCollectionSettings owner) {
        super(owner);
    }

    public Future submit(Runnable task) {
        return this.executor.submit(task);
    }

    /** Throws unless called on the worker thread. */
    public void checkState() {
        if (Thread.currentThread() != this.worker) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
