/*
 * One numbered piece of a larger record. Callers fill payload, and writeTo appends the index byte,
 * a varint length and the filled bytes to a shared stream.
 */
package app.bluetooth.gatt;

import app.log.BigEndianDataOutputStream;
import app.log.DeviceLog;

import java.io.IOException;

public final class Fragment {
    public final int index;
    public final BigEndianDataOutputStream payload;

    public Fragment(int index) {
        this.index = index;
        this.payload = new BigEndianDataOutputStream(16);
    }

    public final void writeTo(BigEndianDataOutputStream result) {
        try {
            result.writeByte(this.index);
            BigEndianDataOutputStream payload = this.payload;
            result.writeVarInt(payload.getCount());
            // Only getCount bytes are copied, not the whole backing array. An IOException is
            // logged, which can leave result partly written.
            byte[] buffer = this.payload.getBuffer();
            if (buffer != null) {
                byte[] bytes = buffer;
                int length = this.payload.getCount();
                result.write(bytes, 0, length);
            }
        } catch (IOException e) {
            DeviceLog.error(this + " writeTo: " + e, e);
        }
    }
}
