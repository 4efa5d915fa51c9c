package membank;

import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.RequestVerifier;
import app.dali.DaliDevice;
import app.dali.DaliListener;
import app.dali.DaliScanner;
import app.log.DeviceLog;

/**
 * Ends one memory bank read of the scanner: the bank the read callback left in scanner.memoryBank
 * is stored on the device and handed to the listener.
 */
public final class MemoryBankHandler implements RequestVerifier {
    public final DaliScanner scanner;
    public final int bank;
    public final DaliListener listener;
    public final DaliDevice device;
    public final int address;

    public MemoryBankHandler(DaliScanner scanner, int bank, DaliListener listener, DaliDevice device, int address) {
        this.scanner = scanner;
        this.bank = bank;
        this.listener = listener;
        this.device = device;
        this.address = address;
    }

    @Override
    public final void verify(DaliRequest request) {
        byte[] data = this.scanner.memoryBank;
        // A failed or empty read leaves what the device had before.
        if (!request.ready || data == null || data.length == 0 || this.device == null) {
            DeviceLog.info("MB" + this.bank + " @ A" + this.address + " not read");
            return;
        }
        byte[] stored = this.device.writeMemoryBank(this.bank, data);
        if (this.listener != null) {
            this.listener.onMemoryBankRead(this.device, this.bank, stored);
        }
    }
}
