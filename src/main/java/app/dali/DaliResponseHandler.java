/*
 * Handles the replies to DALI requests made during a bus scan and feeds each result back into the
 * shared DaliScanner. As a ReadCallback it stores read bytes in the scanner's memoryBank. As a
 * RequestVerifier its fixed mode picks what verify does: mode 1 merges per-address flags into
 * knownMask and foundMask, mode 2 decodes the status of one short address and picks a retry or the
 * next address, and mode 3 records whether unaddressed gear answered. Every other mode logs and
 * resumes the scanner. Control goes back to the scanner through continueProcess, beginScanAt or a
 * delayed ScanStep.
 */
package app.dali;


import model.Network2;
import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.ReadCallback;
import app.bluetooth.gatt.RequestVerifier;
import app.log.DeviceLog;
import app.model.BaseRecord;
import app.model.Unit;
import veldenia.ambi.util.UiUtils;

public final class DaliResponseHandler implements ReadCallback, RequestVerifier {
    /**
     * Chooses the branch taken in verify and is fixed at construction.
     */
    public final int mode;
    /**
     * Shared scan state that verify and onRead update; the handler keeps no state of its own.
     */
    public final DaliScanner scanner;

    public DaliResponseHandler(DaliScanner scanner, int mode) {
        this.mode = mode;
        this.scanner = scanner;
    }

    /**
     * Stores data in scanner.memoryBank whether or not the read succeeded; success only changes
     * the log line.
     */
    @Override
    public void onRead(boolean success, byte[] data) {
        DaliScanner scanner = this.scanner;
        if (success) {
            DeviceLog.info("Read of MEMBANK xx DONE " + data.length + " bytes");
        } else {
            DeviceLog.info("Read of MEMBANK xx FAILED");
        }
        scanner.memoryBank = data;
    }

    /**
     * Dispatches on mode; the comments below say what each mode expects of request.
     */
    @Override
    public void verify(DaliRequest request) {
        DaliScanner scanner = this.scanner;
        switch (this.mode) {
            case 1: {
                // A request that is not ready leaves both masks untouched, but the scan still
                // moves on to state 4.
                if (!request.ready) {
                    scanner.continueProcess(4);
                } else {
                    // One flag byte per address: 0 = present, bit 0 = absent, bit 1 = found
                    byte[] flags = request.responseBuffer.toByteArray2();
                    int length = flags.length;
                    // Flags map to absolute addresses offset + index. The bound stops at 63
                    // because the masks are 64-bit longs, so with offset 60 and 8 flags only the
                    // first 4 are used.
                    for (int index = 0; index < length && scanner.offset + index <= 63; index++) {
                        byte flag = flags[index];
                        long bit = 1L << (scanner.offset + index);
                        // A zero flag adds the address to knownMask and bit 0 removes it. Bit 1 is
                        // checked only when bit 0 is clear, and it adds the address to foundMask
                        // without touching knownMask.
                        if (flag == 0) {
                            scanner.knownMask |= bit;
                        } else if ((flag & 1) != 0) {
                            scanner.knownMask &= ~bit;
                        } else if ((flag & 2) != 0) {
                            scanner.foundMask |= bit;
                        }
                    }
                    scanner.continueProcess(4);
                }
                return;
            }
            case 2: {
                // Handles the status reply for scanner.address; a null request does nothing and
                // leaves the scan where it is.
                if (request != null) {
                    boolean success = request.ready;
                    int status = request.status;
                    // While retriesLeft is above zero, a failed request retries the same address
                    // 300 ms later through ScanStep step 1. The count comes from selectAddress.
                    if (!success) {
                        DeviceLog.info("DALI I/O failed (" + scanner.retriesLeft + ")");
                        int retries = scanner.retriesLeft;
                        if (retries > 0) {
                            scanner.retriesLeft = retries - 1;
                            UiUtils.postDelayed(300, scanner.bus.unit.unit.getCasa(), new ScanStep(scanner, 1));
                            return;
                        }
                    }
                    // Once retries are used up, a failed request falls through here and its status
                    // is still decoded for the current device.
                    if (scanner.currentDevice != null) {
                        if (!request.ready) {
                            DeviceLog.info(scanner + ":onStatusResponse:unexpected no success");
                        }
                        int result = request.status;
                        // Status bit 0 marks the device as missing and bit 1 marks an address
                        // conflict; zero means a clean reply whose request bytes are parsed below.
                        boolean missing = (result & 1) != 0;
                        byte[] data;
                        if ((result & 2) != 0) {
                            // Several devices answered on the same address
                            long found = scanner.foundMask;
                            // The address is masked to 0..63 so the shift stays inside the 64-bit
                            // foundMask. The empty data array below makes the status be cleared.
                            scanner.foundMask = 1L << (scanner.address & 0x3f) | found;
                            scanner.currentDevice.setNoAddress(true);
                            scanner.currentDevice.setAttribute(Boolean.TRUE, "address_error");
                            if (scanner.listener != null) {
                                scanner.listener.onPropertySet(scanner.currentDevice, "address_conflicts", "1");
                            }
                            data = new byte[0];
                        } else if (result == 0) {
                            scanner.currentDevice.setNoAddress(true);
                            BaseRecord record = scanner.currentDevice;
                            record.setAttribute(null, "address_error");
                            scanner.currentDevice.setOffline(false);
                            // A clean reply records this address as addressLimit and may raise
                            // minAddress. Above 12 it becomes 63; from 5 to 12 it becomes address
                            // + 16, but no less than the current minAddress and at most 63.
                            // Example: address 6 with minAddress 12 gives max(12, 22) = 22.
                            int address = scanner.address;
                            scanner.addressLimit = address;
                            if (address > 4) {
                                int limit;
                                if (address > 12) {
                                    limit = 63;
                                } else {
                                    limit = Math.min(63, Math.max(scanner.minAddress, address + 16));
                                }
                                scanner.minAddress = limit;
                            }
                            data = request.requestBuffer.toByteArray2();
                        } else {
                            // Any other nonzero status without bit 1 leaves data null, so the
                            // status is cleared; only bit 0 also marks the device offline.
                            if (missing) {
                                scanner.currentDevice.setOffline(true);
                                BaseRecord record = scanner.currentDevice;
                                record.setAttribute(null, "address_error");
                            }
                            data = null;
                        }
                        if (scanner.reportStatus) {
                            // Only the first byte is kept as the device status.
                            if (data != null && data.length >= 1) {
                                byte[] statusBytes = {data[0]};
                                scanner.currentDevice.setStatus(statusBytes);
                            } else {
                                scanner.currentDevice.setStatus(null);
                            }
                            if (scanner.listener != null) {
                                DaliDevice device = scanner.currentDevice;
                                scanner.listener.onPropertySet(device, "status", device.status);
                            }
                        }
                        if (result == 0) {
                            if (data.length >= 3 && scanner.reportStatus) {
                                // Bytes 1 and 2 form a little-endian 16-bit group mask; for
                                // example 0x05, 0x01 gives 0x0105.
                                int groups = data[1] & 0xff | (data[2] & 0xff) << 8;
                                scanner.currentDevice.setGroups(groups);
                                if (scanner.listener != null) {
                                    DaliDevice device = scanner.currentDevice;
                                    scanner.listener.onPropertySet(device, "groups", device.getGroupMask());
                                }
                            }
                            // The three random-address bytes follow the status and group bytes
                            // when reportStatus is set; otherwise they start at byte 0.
                            int start = 0;
                            if (scanner.reportStatus) {
                                start = 3;
                            }
                            if (data.length >= 3 + start) {
                                Object[] args = new Object[1];
                                int low = data[start] & 0xff | (data[start + 1] & 0xff) << 8;
                                // A little-endian 24-bit value printed as six upper-case hex
                                // digits; for example bytes 0x34, 0x12, 0xAB give AB1234.
                                args[0] = (data[start + 2] & 0xff) << 16 | low;
                                String randomAddress = String.format("%06X", args);
                                scanner.currentDevice.setAttribute(randomAddress, "random_address");
                                if (scanner.listener != null) {
                                    scanner.listener.onPropertySet(scanner.currentDevice, "random_address", randomAddress);
                                }
                            }
                        }
                    }
                    // Uses success and status as they were captured before decoding. Unless the
                    // scan was aborted, a failed request (retries exhausted) or a status of 4 or
                    // more skips this address.
                    if (!scanner.aborted && (!success || status >= 4)) {
                        DeviceLog.info("ERROR DALIRequest ignored, continue with next address");
                        Unit unit = scanner.currentDevice != null ? scanner.currentDevice.getUnit() : null;
                        if (unit != null) {
                            Network2 network = unit.context;
                            if (network != null) {
                                Network2.logNetworkMessage(network, "ERROR DALIRequest: {Op_FinishedWithErrors} " + status);
                            }
                        }
                        int address = scanner.address;
                        // Below address 12 the scan moves on one address after 500 ms through
                        // ScanStep step 2. From 12 on it stops stepping and hands over with state
                        // 8.
                        if (address < 12) {
                            scanner.selectAddress(scanner.address = address + 1);
                            UiUtils.postDelayed(500, scanner.bus.unit.unit.getCasa(), new ScanStep(scanner, 2));
                        } else {
                            scanner.continueProcess(8);
                        }
                    } else {
                        // The scan advances past this address unless status is 1 at or above
                        // minAddress. Address 63 has no successor, so it goes straight to
                        // onDeviceAdded.
                        if (status != 1 || scanner.address < scanner.minAddress) {
                            int address = scanner.address;
                            if (address != 63) {
                                scanner.addressLimit = address;
                                // nextFreeAddress returns 64 when no further known address exists;
                                // that fails the bound check, and the scan restarts at offset.
                                int next = scanner.nextFreeAddress(address);
                                scanner.address = next;
                                if (next <= 63 && next <= scanner.maxAddress) {
                                    scanner.selectAddress(next);
                                    scanner.continueProcess(4);
                                    return;
                                }
                                scanner.beginScanAt(scanner.offset);
                                return;
                            }
                        }
                        // Reached when status is 1 at or above minAddress, or at address 63; the
                        // current device is reported before the restart at offset.
                        if (scanner.listener != null) {
                            scanner.listener.onDeviceAdded(scanner.currentDevice);
                        }
                        scanner.beginScanAt(scanner.offset);
                    }
                }
                return;
            }
            case 3: {
                if (request != null) {
                    byte[] response = request.responseBuffer.toByteArray2();
                    // Mode 3 expects exactly two bytes; any other length only resets the request.
                    if (response != null && response.length == 2) {
                        byte b = response[0];
                        String str;
                        // A first byte of 0 or 2 sets unaddressed_gear to yes on the device's bus;
                        // any other value passes null.
                        if (b != 2 && b != 0) {
                            str = null;
                        } else {
                            str = "yes";
                        }
                        boolean bool = str != null;
                        DaliDevice daliDevice = scanner.currentDevice;
                        if (daliDevice != null) {
                            daliDevice.bus.setAttribute(str, "unaddressed_gear");
                        }
                        if (scanner.listener != null) {
                            scanner.listener.onPropertySet(scanner.currentDevice, "unaddressed_gear", str);
                        }
                        // The request is completed early only when the second byte is 1 and no
                        // unaddressed gear was reported.
                        if (response[1] == 1 && !bool) {
                            DeviceLog.logWithTime("Stop   " + request);
                            request.complete(true);
                        }
                    }
                }
                // Every non-null request is reset at the end of mode 3, including one just
                // completed.
                if (request != null) {
                    request.resetState();
                    request.reset();
                }
                return;
            }
            default:
                // Modes other than 1 to 3 log the request bytes and read status, then resume the
                // scanner in state 5.
                DeviceLog.info("MB heads read: " + UiUtils.toHex(request.requestBuffer.toByteArray2()) + " ~ read status: " + request.describeStatus(false));
                scanner.continueProcess(5);
                return;
        }
    }
}
