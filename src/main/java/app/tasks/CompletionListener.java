package app.tasks;

import futures.ResultFuture;

/**
 * Told when a result it waits for is complete, whether it succeeded or failed.
 */
public interface CompletionListener {
    void onComplete(ResultFuture future);
}
