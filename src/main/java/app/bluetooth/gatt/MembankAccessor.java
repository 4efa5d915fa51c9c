/*
 * Reads and checks DALI memory bank transfers. onRead logs the outcome and stores the bytes in a
 * DaliScanner. verify checks the request buffer of a finished DaliRequest against expected
 * trailing values and cancels the request on a mismatch.
 */
package app.bluetooth.gatt;

import app.dali.DaliScanner;
import app.log.DeviceLog;

public final class MembankAccessor implements RequestVerifier, ReadCallback {

    public final Object memory;
    public final int dtrValue;

    public final int dtr1Value;

    public MembankAccessor(DaliScanner scanner, int dtrValue, int dtr1Value) {
        this.memory = scanner;
        this.dtrValue = dtrValue;
        this.dtr1Value = dtr1Value;
    }

    /**
     * Defaults the two compared values to 67 and 7.
     */
    public MembankAccessor(byte[] memoryBuffer) {
        this.memory = memoryBuffer;
        this.dtrValue = 67;
        this.dtr1Value = 7;
    }

    @Override
    public void onRead(boolean success, byte[] data) {
        DaliScanner scanner = (DaliScanner) this.memory;
        int dtr = this.dtrValue;
        int dtr1 = this.dtr1Value;
        if (success) {
            DeviceLog.info("Read of MEMBANK " + dtr + " at #" + dtr1 + " DONE " + data.length + " bytes");
        } else {
            DeviceLog.info("Read of MEMBANK " + dtr + " at #" + dtr1 + " FAILED");
        }
        // The bytes are stored on failure as well as on success.
        scanner.memoryBank = data;
    }


    @Override
    public void verify(DaliRequest request) {
        byte[] payload = request.requestBuffer.toByteArray2();
        if (payload == null) {
            return;
        }
        if (payload.length < 2 || !request.ready || request.status != 0) {
            request.cancel("write postcondition: len < 2 || !success || status != OK");
            return;
        }

        // The last byte must equal dtrValue, and the one before it must equal the buffer length
        // plus dtr1Value. A 10-byte buffer with the defaults needs 17 and then 67.
        if (payload[payload.length - 1] != this.dtrValue || payload[payload.length - 2] != ((byte[]) this.memory).length + this.dtr1Value) {
            request.cancel("write postcondition: DTR/DTR1 mismatch");
        }
    }
}
