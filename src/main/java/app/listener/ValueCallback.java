/*
 * Receives a single result value of any type through onResult.
 */
package app.listener;

public interface ValueCallback {
  void onResult(Object value);
}
