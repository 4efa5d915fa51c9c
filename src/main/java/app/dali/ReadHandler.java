/*
 * Request verifier run for one DALI device after its device type queries, in one of two modes
 * given by the constructor's status argument. Mode 0 turns the answered command bytes into a
 * colon-separated tag string, stores it as the "device_type" attribute and reports it to the
 * listener, or clears the attribute when the string is empty. Any other mode restarts the request
 * and, for devices tagged "1", queues level queries and, if there is a listener, a DateReader.
 */
package app.dali;

import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.RequestVerifier;
import app.log.DeviceLog;

public final class ReadHandler implements RequestVerifier {
    public final DaliDevice unit;
    public final int address;
    public final DaliListener listener;
    public final int mode;

    /**
     * status becomes mode, next the device, prev its DALI address and tail the listener, which may
     * be null.
     */
    public ReadHandler(DaliDevice next, int prev, DaliListener tail, int status) {
        this.mode = status;
        this.unit = next;
        this.address = prev;
        this.listener = tail;
    }

    @Override
    public final void verify(DaliRequest request) {
        switch (this.mode) {
            case 0:
                // In mode 0, a request that is not ready leaves the device's tags and attributes
                // unchanged.
                if (request.ready) {
                    DaliDevice unitArg = this.unit;
                    String types = "";

                    String tag = types;
                    // SR and DEXAL tags the device already has are kept at the front, so they
                    // survive even when no type answers.
                    if (unitArg.hasTag("SR")) {
                        tag = types + "SR:";
                    }

                    String deviceCode;
                    if (unitArg.hasTag("DEXAL")) {
                        deviceCode = tag + "DEXAL:";
                    } else {
                        deviceCode = tag;
                    }

                    // Command and response bytes are read at the same index.
                    byte[] commandData = request.requestBuffer.toByteArray2();
                    byte[] responseData = request.responseBuffer.toByteArray2();
                    int responseLength = responseData.length;

                    int index = 0;

                    // collect the answered device types until the first failed response
                    while (index < responseLength) {
                        int flags = responseData[index];
                        if (flags != 0) {
                            break;
                        }

                        flags = commandData[index] & 255;
                        // A command byte of 254 or more is skipped at index 0 and ends the loop at
                        // any later index; e.g. responses {0, 0, 5} with command bytes {6, 8, 9}
                        // give "6:8:", stopping at the nonzero third answer.
                        if (flags >= 254) {
                            if (index != 0) {
                                break;
                            }
                        } else {
                            deviceCode = deviceCode + flags + ":";
                        }

                        ++index;
                    }

                    // The stored attribute is the device's own tag string after parseTags, not the
                    // raw code built above.
                    if (!deviceCode.isEmpty()) {
                        unitArg.parseTags(deviceCode);
                        String supported = unitArg.getTagString();
                        int addr = this.address;
                        DeviceLog.info("DTs supported on A" + addr + ": " + supported);
                        unitArg.setAttribute(supported, "device_type");
                        DaliListener listener = this.listener;
                        if (listener != null) {
                            listener.onPropertySet(unitArg, "device_type", supported);
                        }
                    } else {
                        int addr = this.address;
                        DeviceLog.info("No DTs supported on A" + addr);
                        unitArg.parseTags(null);
                        // The attribute is removed and the record marked dirty only if it was
                        // present, so a device without types is not marked dirty again.
                        if (unitArg.attributes.get("device_type") != null) {
                            unitArg.attributes.remove("device_type");
                            unitArg.setDirty(true);
                        }
                    }

                    return;
                }
                return;
            default:
                // Every mode other than 0 lands here; the request is reset before follow-up
                // queries are added to it.
                request.reset();
                request.resetState();
                DaliDevice device = this.unit;
                if (device.hasTag("1")) {
                    request.queryLevels(this.address, device);
                    DaliListener tail = this.listener;
                    if (tail != null) {
                        request.enqueue(new DateReader(device, tail));
                    }
                }
        }
    }
}
