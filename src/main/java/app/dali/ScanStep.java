package app.dali;

import membank.MemoryBankHandler;


import model.Network2;
import app.actions.ActionDispatcher;
import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.DaliStepHandler;
import app.bluetooth.gatt.MembankAccessor;
import types.ControlTypes;
import app.log.DeviceLog;
import app.dali.MemoryBankCallback;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Runnable that moves a DaliScanner forward by one step of its address scan. With step kind 0, it
 * dispatches on the scanner's state: start at the first address, queue status queries over an
 * address range, read the status of the current address, read the queued memory banks of the
 * current device, probe the driver type, or report the end of the scan to the listener. Every
 * other step kind calls continueProcess(4). Most steps enqueue a DaliRequest on the scanner's bus
 * and store it in pendingRequest, and the handlers attached to that request make the next move.
 */
public final class ScanStep implements Runnable {
    /**
     * 0 runs the state dispatch below; every other value only calls continueProcess(4).
     */
    public final int stepKind;
    public final DaliScanner owner;

    public ScanStep(DaliScanner scanner, int step) {
        this.stepKind = step;
        this.owner = scanner;
    }

    @Override
    public final void run() {
        DaliScanner scanner = this.owner;
        int flags = 0;


        switch (this.stepKind) {
            case 0:
                switch (ControlTypes.ordinal(scanner.state)) {
                    case 1:
                        // Starts over at the scan offset with addressLimit at -1 and no found
                        // bits, then continues with 3 or 4 depending on the ready flag.
                        scanner.selectAddress(scanner.offset);
                        scanner.addressLimit = -1;
                        scanner.foundMask = 0L;
                        if (scanner.ready) {
                            scanner.continueProcess(3);
                        } else {
                            scanner.continueProcess(4);
                        }
                        break;
                    case 2:
                        // Both bounds are clamped to the short address range 0..63 before the
                        // label and the query are built.
                        scanner.pendingRequest = scanner.bus.enqueueRequest(true, new DaliResponseHandler(scanner, 1));
                        scanner.offset = UiUtils.clamp(scanner.offset, 0, 63);
                        Object[] args = new Object[3];
                        scanner.maxAddress = UiUtils.clamp(scanner.maxAddress, 0, 63);
                        DaliRequest request = scanner.pendingRequest;
                        // Sets bit 16 of the request's default tag on top of the bits already set.
                        request.defaultTag = (byte) (request.defaultTag | 16);
                        int offset = scanner.offset;
                        Locale locale = Locale.US;
                        args[0] = offset;
                        args[1] = scanner.maxAddress;
                        args[2] = (byte) -112;
                        request.label = String.format(locale, "Scan A[%d..%d] with 0x%02X", args);
                        int firstAddress = UiUtils.clamp(scanner.offset, 0, 63);
                        // The query covers each address from offset to maxAddress inclusive; e.g.
                        // offset 2 and maxAddress 5 give 4 bytes {2, 3, 4, 5}. When maxAddress is
                        // below offset, no status bytes are queued, but the request is still
                        // restarted.
                        int addressCount = UiUtils.clamp(scanner.maxAddress, 0, 63) - firstAddress + 1;
                        if (addressCount >= 1) {
                            byte[] bytes = new byte[addressCount];

                            for (int i = 0; i < addressCount; ++i) {
                                bytes[i] = (byte) (firstAddress + i);
                            }

                            request.queryStatusBytes(addressCount, bytes);
                        }

                        scanner.pendingRequest.restart();
                        break;
                    case 3:
                        DeviceLog.info(scanner + " process: read status of A" + (scanner.address));
                        scanner.pendingRequest = scanner.bus.enqueueRequest(true, new DaliResponseHandler(scanner, 2));
                        scanner.pendingRequest.label = "Read Status A" + (scanner.address) + " on " + scanner.bus;
                        // The extra two-byte status query and handler 3 are added only for the
                        // first address, and only while the scanner has not started.
                        if ((scanner.address) == scanner.offset && !scanner.started) {
                            scanner.pendingRequest.queryStatusBytes(2, new byte[]{-3, -1});
                            scanner.pendingRequest.enqueue(new DaliResponseHandler(scanner, 3));
                        }

                        scanner.pendingRequest.queryStatus(scanner.address, scanner.reportStatus, scanner.verbose);
                        break;
                    case 4:
                        if (scanner.currentDevice == null) {
                            DeviceLog.info(scanner + ": process: Op_ReadMB: unexpected: m_device null");
                        }

                        ArrayList pending = scanner.queue;
                        // An empty bank queue moves the scanner to the next step.
                        if (pending.isEmpty()) {
                            scanner.stepToNext();
                            break;
                        }

                        // Banks are read one per call, in the order they were queued.
                        Integer banknumber = (Integer) pending.remove(0);
                        int bankField = banknumber;
                        DaliDevice driver = scanner.currentDevice;
                        // The current device must match the scanner's address; otherwise this bank
                        // is dropped and the scanner moves on.
                        if (driver == null || driver.address != (scanner.address)) {
                            DeviceLog.warn("WARNING " + scanner + " process read mb: addr mismatch");
                            scanner.stepToNext();
                            break;
                        }

                        int currentAddress = scanner.address;
                        DaliListener listener = scanner.listener;

                        // the device type queries are sent only once per scanner
                        if (!scanner.busy) {
                            scanner.busy = true;
                            DaliRequest listenerRequest = driver.bus.enqueueRequest(true, new DaliStepHandler(currentAddress, 4));
                            byte deviceByte = DaliRequest.addressByte(currentAddress);
                            byte[] commands = new byte[]{deviceByte, -103,
                                    deviceByte, -89, deviceByte, -89, deviceByte, -89,
                                    deviceByte, -89, deviceByte, -89, deviceByte, -89};
                            // Seven address and command pairs are sent from the 14-byte array; the
                            // mode 0 ReadHandler parses the answers and the mode 1 handler follows
                            // up, enqueued in that order.
                            listenerRequest.queueCommand(commands, 0, 7, 0, 7);
                            listenerRequest.enqueue(new ReadHandler(driver, currentAddress, listener, 0));
                            listenerRequest.enqueue(new ReadHandler(driver, currentAddress, listener, 1));
                        }

                        MemoryBankHandler callback = new MemoryBankHandler(scanner, bankField, listener, driver, currentAddress);
                        // A device without status that is flagged for status reporting, address
                        // errors or offline is skipped, and the callback is told the read failed
                        // with no data.
                        if (driver.status == null) {
                            if (scanner.reportStatus || driver.getBoolean("address_error") || driver.getBoolean("offline")) {
                                int deviceAddress = scanner.currentDevice.address;
                                DeviceLog.info("Read MB " + banknumber + " @ A" + deviceAddress + " -- skipped (OFFLINE)");
                                callback.onRead(false, null);
                                break;
                            }
                        }

                        // While paused, a cached bank longer than 3 bytes is handed to the
                        // callback in place of a bus read.
                        if (scanner.paused) {
                            byte[] cachedBank = driver.readMemoryBank(bankField);
                            if (cachedBank != null && cachedBank.length > 3) {
                                int deviceAddress = scanner.currentDevice.address;
                                DeviceLog.info("Read MB " + banknumber + " @ A" + deviceAddress + " -- use CACHED data");
                                callback.onRead(true, cachedBank);
                                break;
                            }
                        }

                        int readAddress = scanner.currentDevice.address;
                        DeviceLog.info("Read MB " + banknumber + " @ A" + readAddress);
                        // A live read selects the address again and clears memoryBank before the
                        // read request replaces pendingRequest.
                        scanner.selectAddress(scanner.address);
                        scanner.memoryBank = null;
                        DaliRequest readRequest = DaliScanner.createReadRequest(scanner.bus, scanner.address,
                                bankField, new MembankAccessor(scanner, bankField, currentAddress),
                                new MemoryBankCallback(scanner, bankField, currentAddress, callback, 3));
                        scanner.pendingRequest = readRequest;
                        if (scanner.listener != null) {
                            String readLabel = readRequest.label;
                            scanner.listener.onStarted();
                        }
                        break;
                    case 5:

                        DeviceLog.info("Detect type of driver at A" + (scanner.address) + "...");
                        scanner.pendingRequest = scanner.bus.enqueueRequest(true, new DaliResponseHandler(scanner, 4));
                        listener = scanner.listener;
                        driver = scanner.currentDevice;
                        request = scanner.pendingRequest;
                        request.enqueue(new ActionDispatcher(25, driver));


                        // drivers with these GTIN prefixes are probed through memory bank 50
                        long gtin = driver.getGtin();
                        // The GTIN is matched first on its value divided by 10^6, then on its
                        // value divided by 10^5; the second division runs only if the first four
                        // tests fail. E.g. 8718696123456 / 1000000 = 8718696 matches.
                        long l2 = gtin / 1000000L;
                        if (l2 == 8718696L || l2 == 8718699L || l2 == 8718291L || l2 == 781087L
                                || (l2 = gtin / 100000L) == 6922341L || l2 == 6947939L) {
                            flags = 1;
                        }

                        if (flags != 0) {
                            request.readMembank(scanner.address, 50, 8, 1);
                        } else {
                            // Drivers that do not match lose any SR tag, and the probe is told no
                            // membank read was queued.
                            driver.removeTag("SR");
                        }

                        SrDriverProbe probe = new SrDriverProbe(scanner, flags != 0, driver, listener);
                        request.enqueue(probe);
                        break;
                    case 6:
                        // addressLimit starts at -1 in state 1, so this reports 0 when no address
                        // was processed.
                        int processed = scanner.addressLimit + 1;
                        DeviceLog.info("Done DALI I/O: processed " + processed + " DALI addresses, conflicts: " + scanner.foundMask);
                        listener = scanner.listener;
                        // The listener is read again after the first callback, so a listener
                        // cleared by that callback is not called a second time.
                        if (listener != null) {
                            listener.onDeviceRemoved(scanner.currentDevice);
                            listener = scanner.listener;
                            if (listener != null) {
                                listener.onError(scanner);
                            }
                        }
                        return;
                    case 7:
                        DaliDevice dd = scanner.currentDevice;
                        // The FinishedWithErrors line goes to the network's log handler only when
                        // the device has a unit with a network.
                        if (dd.getUnit() != null && (dd.getUnit()).context != null) {
                            Network2 net = (dd.getUnit()).context;
                            net.setLogHandler(scanner + ": FinishedWithErrors");
                        }
                        DeviceLog.info("DALI Request expired? unit offline? not a DALI unit?");
                        listener = scanner.listener;
                        if (listener != null) {
                            listener.onDeviceRemoved(scanner.currentDevice);
                            listener = scanner.listener;
                            if (listener != null) {
                                listener.onDeviceAdded(scanner.currentDevice);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Every non-zero step kind resumes the scanner the same way.
            case 1:
                scanner.continueProcess(4);
                break;
            default:
                scanner.continueProcess(4);
                break;
        }

    }
}
