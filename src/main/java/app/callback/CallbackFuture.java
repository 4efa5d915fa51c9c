package app.callback;

import java.util.concurrent.Future;

import java.util.concurrent.Executor;

/**
 * A Future that can also hand its result to a registered callback, run on the given executor.
 */
public interface CallbackFuture extends Future {
  /**
   * Registers a callback for the result of this future.
   */
  void addCallback(Runnable callback, Executor executor);
}
