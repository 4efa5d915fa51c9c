package rpc;

import java.util.concurrent.Executor;

/** Executors for task continuations. */
public final class TaskExecutors {
    /** Runs the continuation on the thread that completed the task. */
    public static final Executor DIRECT = Runnable::run;

    private TaskExecutors() {
    }
}
