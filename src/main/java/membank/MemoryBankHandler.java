package membank;

import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.ReadCallback;
import app.bluetooth.gatt.RequestVerifier;
import app.dali.DaliBus;
import app.dali.DaliDevice;
import app.dali.DaliListener;
import app.dali.DaliScanner;
import app.log.DeviceLog;

/**
 * Takes one memory bank the scanner read from the device at address: the bank is stored on the
 * device (bank 0 also settles the device's identity on the bus) and handed to the listener.
 * As the read callback of the scan's bank loop (onRead) it then lets the scanner read the next
 * queued bank; as the verifier of a single read (verify) it takes the bytes the read callback left
 * in scanner.memoryBank.
 */
public final class MemoryBankHandler implements RequestVerifier, ReadCallback {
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
        store(request.ready, this.scanner.memoryBank);
    }

    @Override
    public final void onRead(boolean success, byte[] data) {
        store(success, data);
        // State 5 reads the next queued bank (ScanStep switches on the state's ordinal, case 4).
        this.scanner.continueProcess(5);
    }

    private void store(boolean success, byte[] data) {
        // A failed or empty read leaves what the device had before.
        if (!success || data == null || data.length == 0 || this.device == null) {
            DeviceLog.info("MB" + this.bank + " @ A" + this.address + " not read");
            return;
        }
        DaliDevice target = this.device;
        byte[] stored;
        if (this.bank == 0) {
            target = DaliBus.updateIdentity(target, false, data, this.listener);
            stored = target.readMemoryBank(0);
        } else {
            stored = target.writeMemoryBank(this.bank, data);
        }
        if (this.listener != null) {
            this.listener.onMemoryBankRead(target, this.bank, stored);
        }
    }
}
