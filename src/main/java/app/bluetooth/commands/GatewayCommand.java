/*
 * Writes one command to a DataWriter in this order: a size byte, a type byte, an optional divisor
 * byte, an optional trigger byte, the constant 200 (shown as lft by toString) and the payload. The
 * size and type bytes are filled in last, at their reserved offsets.
 */
package app.bluetooth.commands;

import app.bluetooth.gatt.DataWriter;
import app.log.DeviceLog;
import app.model.Bits128;

import java.io.IOException;

public final class GatewayCommand {
    public CommandType type;
    public int divisor;
    public Bits128 payload = new Bits128();
    public int trigger;

    public final void export(DataWriter dataWriter) {
        int typ = this.type.ordinal();
        int startPos = dataWriter.getCount();

        try {
            // Size and type bytes are reserved here and patched after the payload is written.
            dataWriter.writeByte(0);
            dataWriter.writeByte(0);
            if (this.divisor > 0) {
                // Bit 0x40 marks a divisor byte and 0x80 a trigger byte; a value of 0 or below
                // writes neither. For example, ordinal 7 with divisor 3 gives type 0x47.
                typ |= 0x40;
                dataWriter.writeByte(this.divisor);
            }

            if (this.trigger > 0) {
                typ |= 0x80;
                dataWriter.writeByte(this.trigger);
            }

            dataWriter.writeByte(200);
        } catch (IOException ex) {
            DeviceLog.error(this + " export: " + ex, ex);
        }

        this.payload.writeTo(dataWriter);
        // The size counts every byte from startPos and adds 239: size, type, divisor and 200 plus
        // a one-byte payload give 5 + 239 = 244.
        int size = dataWriter.getCount() - startPos + 239;
        dataWriter.writeByteAt(size, startPos);
        ++startPos;
        dataWriter.writeByteAt(typ, startPos);
    }

    public final void setPayloadByte(int value) {
        byte[] data = new byte[1];
        // Keeps only the low 8 bits (0x1FF becomes 0xFF) and replaces any earlier payload with
        // this single byte.
        data[0] = (byte)(value & 255);
        this.payload = new Bits128(data);
    }

    @Override
    public final String toString() {
        return "Command: typ=" + this.type
                + ", lft=" + 200
                + ", div=" + this.divisor
                + ", trg=" + this.trigger
                + ", pld=" + this.payload.toHexString();
    }
}
