/*
 * Checks the reply to a Philips SR driver probe and queues the follow-up work it implies. With
 * checkSr set and status 0, the device is tagged SR. Without tag 50, 51 or 52 it gets pass 50
 * queued on the scanner and the request resubmitted; with one, a PhilipsSrReader takes over the
 * request. Extended gear then gets an ODM serial derived from getSerial and a bank 0 read. Unless
 * skipSecondPass is set, extended gear tagged 1 also gets reads of banks 64 to 66 whose bytes a
 * mode-0 handler stores in scanner.memoryBank.
 */
package app.dali;

import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.RequestVerifier;
import app.log.DeviceLog;
import java.util.Collections;
import java.util.Locale;
import membank.MemoryBankHandler;

public final class SrDriverProbe implements RequestVerifier {

    public final DaliScanner scanner;
    /**
     * When false, verify skips the SR tagging and only logs.
     */
    public final boolean checkSr;
    public final DaliDevice device;
    public final DaliListener listener;

    public SrDriverProbe(DaliScanner scanner, boolean checkSr, DaliDevice device, DaliListener listener) {
        this.scanner = scanner;
        this.checkSr = checkSr;
        this.device = device;
        this.listener = listener;
    }

    @Override
    public final void verify(DaliRequest request) {
        DaliScanner scanner = this.scanner;
        boolean checkSr = this.checkSr;
        DaliDevice device = this.device;
        DaliListener listener = this.listener;
        // Any other outcome, such as checkSr false or a nonzero status, only logs; a null device
        // with status 0 logs nothing.
        if (checkSr && request != null && request.status == 0) {
            if (device != null) {
                if (!device.hasTag("51") && !device.hasTag("52") && !device.hasTag("50")) {
                    device.addTag("SR");
                    scanner.queue.addAll(Collections.singletonList(Integer.valueOf(50)));
                    device.bus.resubmit(request, true);
                } else {
                    device.addTag("SR");
                    PhilipsSrReader reader = new PhilipsSrReader(device);
                    reader.listener = listener;
                    request.reset();
                    reader.start(request);
                }
                if (listener != null) {
                    listener.onPropertySet(device, "device_type", device.getTagString());
                }
            }
        } else {
            DeviceLog.info("Not a Philips SR driver");
        }
        // Cleared here; the mode-0 handler's onRead sets it again when one of the reads below
        // completes.
        scanner.memoryBank = null;
        DaliResponseHandler handler = new DaliResponseHandler(scanner, 0);
        if (request != null && device != null && DaliGearType.fromCode(device.getDeviceTypeCode()) == DaliGearType.EXTENDED) {
            request.resetState();
            request.reset();
            long serial = device.getSerial();
            // Serial values 0 and -1 are skipped.
            if (serial != 0L && serial != -1L) {
                // Byte-swapped serial: low 40 bits, then the upper 24 bits
                Object[] args = new Object[2];
                long reversed = Long.reverseBytes(serial);
                Locale locale = Locale.US;
                args[0] = 0xffffffffffL & reversed;
                args[1] = reversed >> 40 & 0xffffffL;
                // Example: serial 0x0102030405060708 reverses to 0x0807060504030201, giving
                // 0504030201.080706.
                String odmSerial = String.format(locale, "%010x.%06x", args);
                device.setAttribute(odmSerial, "ODM_serial");
                if (listener != null) {
                    listener.onPropertySet(device, "ODM_serial", odmSerial);
                }
            }
            request.readMembankWithCallback(device.address, 0, 136, 2, new OdmInfoCallback(device, listener));
        }
        if (!scanner.skipSecondPass && request != null && device != null && DaliGearType.fromCode(device.getDeviceTypeCode()) == DaliGearType.EXTENDED && device.hasTag("1")) {
            request.resetState();
            request.reset();
            DaliBus bus = device.bus;
            DaliDevice current = scanner.currentDevice;
            // These reads use scanner.address and scanner.currentDevice, not the probed device's
            // own address.
            int address = scanner.address;
            DaliListener scanListener = scanner.listener;
            // Each call enqueues a separate bus request for one bank, checked by its own
            // MemoryBankHandler.
            DaliScanner.createReadRequest(bus, address, 64, handler, new MemoryBankHandler(scanner, 64, scanListener, current, address));
            int address2 = scanner.address;
            DaliListener scanListener2 = scanner.listener;
            DaliScanner.createReadRequest(bus, address2, 65, handler, new MemoryBankHandler(scanner, 65, scanListener2, current, address2));
            int address3 = scanner.address;
            DaliListener scanListener3 = scanner.listener;
            DaliScanner.createReadRequest(bus, address3, 66, handler, new MemoryBankHandler(scanner, 66, scanListener3, current, address3));
        }
    }
}
