/*
 * Receives a state code and progress level posted through ProgressRunnable.
 */
package app.bluetooth.gatt;

public interface ProgressListener {
    void onProgress(int state, float progress);
}
