/*
 * Callback contract delivering a result object together with a success flag.
 */
package app.dali;

public interface ResultCallback {
    void onResult(Object result, boolean success);
}
