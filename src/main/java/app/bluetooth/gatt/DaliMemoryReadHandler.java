/*
 * Finishes a DALI memory-bank read. It logs the bank and the address range, passes the collected
 * bytes to the callback when the request status is 0, and then resets the request.
 */
package app.bluetooth.gatt;

import app.log.DeviceLog;

public final class DaliMemoryReadHandler implements RequestVerifier {
    public final DataCallback callback;
    public final int bank;
    public final int startAddress;
    public final int length;

    public DaliMemoryReadHandler(int bank, int startAddress, int length, DataCallback callback) {
        this.bank = bank;
        this.startAddress = startAddress;
        this.length = length;
        this.callback = callback;
    }

    @Override
    public final void verify(DaliRequest device) {
        // The logged range is inclusive: start 16 with length 4 logs [16..19].
        DeviceLog.info("DALIRequest: READ Membank FINISHED: #" + this.bank + " [" + this.startAddress + ".." + ((this.startAddress + this.length) - 1) + "], request:" + device);
        if (this.callback != null && device.status == 0) {
            this.callback.onData(device.requestBuffer.toByteArray2());
        } else {
            DeviceLog.info("MB read failed: " + device);
        }
        // The request is reset on both the success and the failure path.
        device.reset();
        device.resetState();
    }
}
