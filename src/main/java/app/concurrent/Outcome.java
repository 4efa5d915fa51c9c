package app.concurrent;

import app.log.DeviceLog;

import java.util.concurrent.Executor;

/**
 * Kind 2, the only kind built: an executor that hands each task to the executor it wraps and
 * logs what a task throws, so a failing task does not end the wrapped executor's thread.
 */
public final class Outcome implements Executor {
    public final int kind;
    public final Executor executor;

    public Outcome(int kind, Executor executor) {
        this.kind = kind;
        this.executor = executor;
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(() -> {
            try {
                task.run();
            } catch (Exception e) {
                DeviceLog.error("Executor: task failed " + e, e);
            }
        });
    }
}
