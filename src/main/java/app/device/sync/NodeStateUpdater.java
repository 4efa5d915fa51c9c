/*
 * Handles the answer to one device query of a DeviceSession run. It derives the node's VNodeType
 * from the returned bytes. For tunable-white types it then reads more attributes through a second
 * bus request; otherwise it adds the device to the run and asks the session for the next query.
 * The run is identified by the deviceSet captured at construction, so answers that arrive after
 * that run has ended are ignored.
 */
package app.device.sync;

import app.bluetooth.gatt.RequestVerifier;
import app.bluetooth.gatt.DaliRequest;

import app.dali.DaliBus;
import app.dali.DeviceInfoCallback;

import app.hub.Hub;

import app.shared.ResultHolder;

import app.vnode.VNodeConfig;
import app.vnode.VNodeType;

import veldenia.ambi.pages.CallbackAdapter;

import java.util.List;

public final class NodeStateUpdater implements RequestVerifier {
    public final int address;
    public final DeviceSession owner;
    public final List devices;
    /**
     * Holds the record's serial, which is used as the key for hub.findDevice and for the hub
     * cache.
     */
    public final long timestamp;
    /** The device set of the run that sent the query. */
    public final DeviceSet run;

    public NodeStateUpdater(DeviceSession owner, int address, long timestamp, List devices) {
        this.owner = owner;
        this.address = address;
        this.timestamp = timestamp;
        this.devices = devices;
        // Captured when the query is sent; verify compares it by identity.
        this.run = owner.deviceSet;
    }

    @Override
    public final void verify(DaliRequest request) {
        DeviceSession session = this.owner;
        // An answer that comes after its run ended (its device set cleared when its list was
        // handed on, as when it was cancelled, or replaced by the next run's) records nothing and
        // queries no further device.
        if (session.deviceSet != this.run) {
            return;
        }
        VNodeConfig state = new VNodeConfig();
        state.address = this.address;
        VNodeType type = VNodeType.VNodeType_Undefined;
        // Type detection reads bytes 1 and 5 of both buffers. If the request is not ready, or the
        // request buffer has fewer than 8 bytes, the type stays undefined.
        byte[] status = request.requestBuffer.toByteArray2();
        byte[] responseStatus = request.responseBuffer.toByteArray2();
        // Derive the node type from the reported colour capabilities of the driver
        if (request.ready && status.length >= 8) {
            // A value of 1 at responseStatus[1] gives the dimmable type and skips the colour bits.
            if (responseStatus[1] != 1) {
                boolean colorMode;
                boolean tcMode;
                int driverType;
                if ((status[1] & 1) != 0) {
                    colorMode = true;
                } else {
                    colorMode = false;
                }
                if ((status[1] & 2) != 0) {
                    tcMode = true;
                } else {
                    tcMode = false;
                }
                // Takes bits 5 to 7 of status[1]; the mask removes sign extension, so the result
                // is 0 to 7. For 0x62, bit 1 is set, bit 0 is clear and this gives 3, which yields
                // RGB_TW.
                driverType = status[1] >> 5 & 7;
                // With driverType 0, the type is XY_TW, XY or TW depending on the two mode bits;
                // both cases without the colour bit give TW.
                if (driverType <= 0) {
                    if (!colorMode) {
                        if (tcMode) {
                            type = VNodeType.VNodeType_TW;
                        } else {
                            type = VNodeType.VNodeType_TW;
                        }
                    } else if (tcMode) {
                        type = VNodeType.VNodeType_XY_TW;
                    } else {
                        type = VNodeType.VNodeType_XY;
                    }
                } else if (tcMode) {
                    // With tcMode set, 4 and above give RGBW_TW. Without it, 5 and above give
                    // RGB_WW_CW, 4 gives RGB_W, and 1 to 3 give RGB.
                    if (driverType >= 4) {
                        type = VNodeType.VNodeType_RGBW_TW;
                    } else {
                        type = VNodeType.VNodeType_RGB_TW;
                    }
                } else if (driverType >= 5) {
                    type = VNodeType.VNodeType_RGB_WW_CW;
                } else if (driverType <= 3) {
                    type = VNodeType.VNodeType_RGB;
                } else {
                    type = VNodeType.VNodeType_RGB_W;
                }
            } else {
                type = VNodeType.VNodeType_Dim;
            }
            // Only a Dim type whose status[5] bit 2 is clear becomes EM, and only when
            // responseStatus[5] is not 1.
            if (responseStatus[5] != 1) {
                int emergencyBit = status[5] >> 2 & 1;
                if (type == VNodeType.VNodeType_Dim && emergencyBit == 0) {
                    type = VNodeType.VNodeType_EM;
                }
            }
        }
        state.type = type;
        Hub hub = session.hub;
        int sum;
        long nodeItem;
        // sum is 1 for the four tunable-white types and selects the extra read below.
        if (type != VNodeType.VNodeType_TW && type != VNodeType.VNodeType_XY_TW && type != VNodeType.VNodeType_RGBW_TW && type != VNodeType.VNodeType_RGB_TW) {
            sum = 0;
        } else {
            sum = 1;
        }
        nodeItem = this.timestamp;
        List deviceSet = this.devices;
        if (sum != 0) {
            // Tunable-white types need their colour temperature limits read before the state is stored
            int address = state.address;
            NodeUpdateContext updateContext = new NodeUpdateContext(session, request, nodeItem, state, deviceSet);
            DaliBus daliBus = hub.bus;
            byte addrByte = DaliRequest.addressByte(address);
            byte[] cmdArr0 = new byte[]{-93, -128, -63, (byte) 8, addrByte, (byte) -6,
                    addrByte, (byte) -104, -93, (byte) -126,
                    -63, (byte) 8, addrByte, (byte) -6,
                    addrByte, (byte) -104
            };
            byte[] cmdArr1 = new byte[]{-93, (byte) -127, -63, (byte) 8, addrByte, (byte) -6,
                    addrByte, (byte) -104, -93, (byte) -125,
                    -63, (byte) 8, addrByte, (byte) -6,
                    addrByte, (byte) -104
            };
            ResultHolder wrapped = new ResultHolder();
            // Both reads share one ResultHolder, and each is followed by a DeviceInfoCallback with
            // index 0 or 1. CallbackAdapter is given updateContext and the holder.
            DaliRequest attrRequest = daliBus.enqueueRequest(true, new CallbackAdapter(updateContext, 9, wrapped));
            attrRequest.queueCommand(cmdArr0, 0, 8, 0, 8);
            attrRequest.enqueue(new DeviceInfoCallback(wrapped, attrRequest, 0));
            attrRequest.queueCommand(cmdArr1, 0, 8, 0, 8);
            attrRequest.enqueue(new DeviceInfoCallback(wrapped, attrRequest, 1));
        } else {
            // A device the hub does not find is not added, yet the run still moves on to the next
            // device.
            hub.findDevice(nodeItem).ifPresent(new DeviceAddedConsumer(session, state, nodeItem, address));
            session.sendDeviceStates(deviceSet);
        }
    }
}
