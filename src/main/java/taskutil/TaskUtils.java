package taskutil;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import futures.ResultFuture;

public final class TaskUtils {
    private TaskUtils() {
    }

    /** A result that is already there. */
    public static ResultFuture completed(Object value) {
        ResultFuture future = new ResultFuture();
        future.complete(value);
        return future;
    }

    /** Runs callable on executor; the result holds what it returns or throws. */
    public static ResultFuture callAsync(Executor executor, Callable callable) {
        ResultFuture future = new ResultFuture();
        executor.execute(() -> {
            try {
                future.complete(callable.call());
            } catch (Throwable error) {
                future.completeExceptionally(error);
            }
        });
        return future;
    }
}
