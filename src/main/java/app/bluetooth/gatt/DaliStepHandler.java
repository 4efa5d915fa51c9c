/*
 * Checks or labels a DALI request, with the behaviour chosen by mode. Mode 0 checks the response
 * against the expected value and cancels the request on a mismatch. Modes 1 to 3 label a read of
 * lamp, energy or gear details, and modes 1 and 3 also reset the request. Any other mode only
 * logs. The no-argument constructor selects mode 0 with value 67.
 */
package app.bluetooth.gatt;

import app.log.DeviceLog;

public final class DaliStepHandler implements RequestVerifier {
    public final int mode;
    public final int value;

    public DaliStepHandler() {
        this.mode = 0;
        this.value = 67;
    }

    public DaliStepHandler(int value, int mode) {
        this.mode = mode;
        this.value = value;
    }

    @Override
    public final void verify(DaliRequest request) {
        byte[] result;
        int address;
        switch (this.mode) {
            case 0:
                // A null result passes without any check.
                result = request.requestBuffer.toByteArray2();
                if (result != null) {
                    int length = result.length;
                    // A response shorter than 2 bytes, or a non-zero status, cancels the request.
                    if (length >= 2 && request.status == 0) {
                        // The response must end with 3 followed by the expected value.
                        if (result[length - 2] == (byte) 3) {
                            // Example: result {5, 3, 67} has length 3. result[1] is 3, length
                            // drops to 2, and result[2] equals 67, so the check passes.
                            length--;
                            if (result[length] == this.value) {
                                return;
                            }
                        }
                        request.cancel("setLock - DTR/DTR1 mismatch after I/O");
                    } else {
                        request.cancel("setLock - len < 2 || status != OK");
                    }
                }
                return;
            case 1:
                address = this.value;
                DeviceLog.logWithTime("DALI2DeviceReader: readLampDetails START A" + address);
                request.label = "DALI2DeviceReader: readLampDetails A" + address;
                request.reset();
                request.resetState();
                return;
            case 2:
                // Unlike modes 1 and 3, this mode only labels the request and does not reset it.
                address = this.value;
                DeviceLog.logWithTime("DALI2DeviceReader: readEnergyCounters START A" + address);
                request.label = "DALI2DeviceReader: readEnergyCounters A" + address;
                return;
            case 3:
                address = this.value;
                DeviceLog.logWithTime("DALI2DeviceReader: readGearDetails START A" + address);
                request.label = "DALI2DeviceReader: readGearDetails A" + address;
                request.reset();
                request.resetState();
                return;
            default:
                DeviceLog.info("DT scanned on %u" + this.value);
                return;
        }
    }
}
