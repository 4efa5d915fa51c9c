package measurement;

import java.util.concurrent.Executor;

/** Runs a task's continuation at once, on the thread that completed the task. */
public final class ResultCallback implements Executor {
    @Override
    public void execute(Runnable runnable) {
        runnable.run();
    }
}
