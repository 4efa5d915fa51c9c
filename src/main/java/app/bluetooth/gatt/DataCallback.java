/*
 * Callback given to readMembankWithCallback to receive the bytes read.
 */
package app.bluetooth.gatt;

public interface DataCallback {
    public void onData(byte[] payload);
}
