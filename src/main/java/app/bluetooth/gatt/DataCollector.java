/*
 * Unpacks a DALI read response into the request's buffers. Entries begin after a 2-byte header
 * plus two bytes per startOffset. Each little-endian 16-bit entry becomes one data byte in
 * requestBuffer and one state flag in responseBuffer. Error entries store 0 and OR a state flag
 * into the request status. A count different from expectedCount ORs 4 into the status.
 */
package app.bluetooth.gatt;

import java.io.IOException;

import app.bluetooth.commands.CommandType;
import app.log.DeviceLog;
import app.model.Unit;
import errors.ErrorLog;

public final class DataCollector implements ResponseCallback {
    public final DaliRequest device;
    public final int startOffset;
    public final boolean strict;
    public final boolean allowEmpty;
    public final int expectedCount;

    public DataCollector(DaliRequest device, int startOffset, boolean strict, boolean allowEmpty, int expectedCount) {
        this.device = device;
        this.startOffset = startOffset;
        this.strict = strict;
        this.allowEmpty = allowEmpty;
        this.expectedCount = expectedCount;
    }

    @Override
    public final void onResult(Unit activeUnit, CommandType commandType, byte[] payload) {
        DaliRequest device = this.device;
        // Example: startOffset 1 gives start 4, and a 10-byte payload gives len (10 - 4) / 2 = 3
        // entries. Math.max keeps len at 0 when the payload is shorter than the header.
        int start = this.startOffset * 2 + 2;
        int len = Math.max(0, (payload.length - start) / 2);
        byte[] buffer = new byte[len];
        byte[] states = new byte[len];
        StringBuilder builder;
        if (DeviceLog.logEnabled) {
            builder = new StringBuilder();
        } else {
            builder = null;
        }
        int dataIndex = 0;
        // Each entry is a little-endian 16-bit value; values above 255 are error codes.
        while (true) {
            int next = start + 1;
            int stateCode = 4;
            if (next >= payload.length) {
                break;
            }
            int low = payload[start] & 0xff;
            // Example: bytes 0x05, 0x00 give 5, and bytes 0x00, 0x01 give 256.
            int datum = (payload[next] & 0xff) << 8 | low;
            int status = 1;
            // 256 gets state 2. It becomes a stored 0 when strict is set, or when allowEmpty is
            // set, requestBuffer is empty and this is the second entry. Otherwise it goes down the
            // error path with stateCode 2.
            if (datum == 256) {
                if (this.strict || this.allowEmpty && device.requestBuffer.getCount() == 0 && dataIndex == 1) {
                    datum = 0;
                }
                status = 2;
            }
            if (datum <= 255) {
                buffer[dataIndex] = (byte) datum;
            } else {
                if (builder != null) {
                    if (builder.length() == 0) {
                        builder.append(device);
                        builder.append(" Read err: at ");
                    }
                    // The logged position is absolute: the bytes already in requestBuffer plus
                    // this entry's index.
                    builder.append(device.requestBuffer.getCount() + dataIndex);
                    builder.append(", ");
                }
                buffer[dataIndex] = (byte) 0;
                // 257 and 65535 map to stateCode 3, 256 to 2, and any other value above 255 keeps
                // 4.
                if (datum != 256) {
                    if (datum == 257 || datum == 65535) {
                        stateCode = 3;
                    }
                } else {
                    stateCode = 2;
                }
                device.status |= ErrorLog.stateFlag(stateCode);
                status = stateCode;
            }
            states[dataIndex] = (byte) ErrorLog.stateFlag(status);
            start += 2;
            dataIndex++;
        }
        try {
            device.requestBuffer.write(buffer, 0, dataIndex);
            device.responseBuffer.write(states, 0, dataIndex);
        } catch (IOException e) {
        }
        if (builder != null && builder.length() > 0) {
            DeviceLog.info(builder.toString());
        }
        int expectedCount = this.expectedCount;
        // A count mismatch is logged and flagged, but the bytes already written stay in the
        // buffers.
        if (expectedCount != dataIndex) {
            DeviceLog.info(device + " cb_collect_data: read returned different number of bytes: " + dataIndex + "/" + expectedCount);
            device.status |= 4;
        }
    }
}
