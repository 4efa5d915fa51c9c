package app.callback;

import java.util.concurrent.Future;

import app.task.Outcome;

/**
 * A Future that can also hand its result to a registered CompletionCallback.
 */
public interface CallbackFuture extends Future {
  /**
   * Registers a callback for the result of this future.
   */
  void addCallback(CompletionCallback callback, Outcome outcome);
}
