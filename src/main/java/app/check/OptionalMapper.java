package app.check;

import java.util.concurrent.Executor;

/** One listener of a CellMapper: the task, where it runs, and the next listener of the stack. */
public final class OptionalMapper {
    public final Runnable task;
    public final Executor executor;
    public OptionalMapper next;

    public OptionalMapper(Runnable task, Executor executor) {
        this.task = task;
        this.executor = executor;
    }
}
