/*
 * Wraps a growable in-memory byte array in a DataOutputStream so callers can write big-endian
 * primitives, a 3-byte value, byte-swapped ints and shorts, and 7-bit variable-length ints. They
 * can then read back, copy, patch or clear the raw bytes. The only constructor installs an
 * ExposedByteArrayOutputStream, so the accessors that test for it see its buffer and count; their
 * null and 0 results apply only when the field `out` holds some other stream.
 */
package app.log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BigEndianDataOutputStream extends DataOutputStream {
    /**
     * Returns the backing array itself, not a copy, so its length is the current capacity and only
     * the first getCount() bytes hold written data.
     */
    public final byte[] getBuffer() {
        OutputStream out = this.out;
        return out instanceof ExposedByteArrayOutputStream ? ((ExposedByteArrayOutputStream) out).getBuffer() : null;
    }

    public BigEndianDataOutputStream(int size) {
        super(new ExposedByteArrayOutputStream(size));
    }

    public final int getCount() {
        OutputStream out = this.out;
        return out instanceof ExposedByteArrayOutputStream ? ((ExposedByteArrayOutputStream) out).getCount() : 0;
    }

    /**
     * Free space before the backing array must grow; for example, a capacity of 16 with 10 bytes
     * written gives 6.
     */
    public final int getRemaining() {
        OutputStream out = this.out;
        return out instanceof ExposedByteArrayOutputStream ? ((ExposedByteArrayOutputStream) out).getBuffer().length
               - ((ExposedByteArrayOutputStream) out).getCount() : 0;
    }

    public final void reset2() {
        OutputStream out = this.out;
        if (out instanceof ExposedByteArrayOutputStream) {
            ((ExposedByteArrayOutputStream) out).reset();
        }
    }

    /**
     * Overwrites one byte in place without changing the count, so a byte at or past getCount() is
     * not part of the written data; an index at or beyond the array length throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void writeByteAt(int value, int index) {
        byte[] buffer = getBuffer();
        if (buffer != null) {
            buffer[index] = (byte)value;
        }
    }

    public final byte[] toByteArray2() {
        OutputStream out = this.out;
        return out instanceof ExposedByteArrayOutputStream ? ((ExposedByteArrayOutputStream) out).toByteArray() : null;
    }

    /**
     * Writes the low 24 bits, high byte first; writeByte keeps only the low 8 bits of each shifted
     * value, so 0x123456 is written as 12 34 56.
     */
    public final void writeMedium(int v) throws IOException {
        writeByte(v >> 16);
        writeByte(v >> 8);
        writeByte(v);
    }

    public final void writeSwappedInt(int input) throws IOException {
        // Reverses the four bytes so that writeInt's big-endian output comes out little-endian:
        // 0x11223344 becomes 0x44332211 and is written as 44 33 22 11.
        input = (input >> 24 & 0xFF | (input >> 8 & 0xFF00) | (input << 8 & 0xFF0000)) & ~0xFF000000 | (input << 24 & 0xFF000000);
        writeInt(input);
    }

    public final void writeSwappedShort(int input) throws IOException {
        // Swaps the low two bytes and drops everything above bit 15, so 0x1234 becomes 0x3412 and
        // is written as 34 12.
        input = (input >> 8 & 0xFF) | (input << 8 & 0xFF00);
        writeShort(input);
    }

    // 7 bits per byte, lowest group first; the high bit marks that more bytes follow
    public final void writeVarInt(int value) throws IOException {
        int v;
        while (true) {
            v = value;
            // The loop stops once no bits remain above the low seven. The unsigned shift treats a
            // negative value as unsigned, so it always takes five bytes. For example, 300 writes
            // 0xAC (the low seven bits 0x2C plus the continuation bit), then 300 >>> 7 = 2 is
            // written as 0x02.
            if (!((value & ~0x7F) != 0)) {
                break;
            }
            writeByte((v & 127) | 128);
            value = v >>> 7;
        }
        writeByte(v);
    }
}
