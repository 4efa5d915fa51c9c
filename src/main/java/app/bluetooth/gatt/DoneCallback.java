/*
 * Reports whether a DeviceAction step succeeded; finish always passes false.
 */
package app.bluetooth.gatt;

public abstract interface DoneCallback {
    public void onDone(boolean success);
}
