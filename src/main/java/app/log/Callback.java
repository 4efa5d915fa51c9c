/*
 * Receives a single DisplayUtils result through onResult.
 */
package app.log;

public interface Callback {
    void onResult(DisplayUtils result);
}
