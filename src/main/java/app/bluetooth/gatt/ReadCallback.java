/*
 * Receives a read's success flag and bytes, as MembankAccessor does.
 */
package app.bluetooth.gatt;

public interface ReadCallback {
    public void onRead(boolean success, byte[] data);
}
