package processing;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs a ProcessingSession's listeners on the executor it wraps until the session stops: once
 * stopped is set, queued and later tasks are dropped, so a stopped session reports nothing more.
 */
public final class ScopedWorker implements Executor {

    public final AtomicBoolean stopped = new AtomicBoolean();
    private final Executor executor;

    public ScopedWorker(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable task) {
        if (stopped.get()) {
            return;
        }
        executor.execute(() -> {
            if (!stopped.get()) {
                task.run();
            }
        });
    }
}
