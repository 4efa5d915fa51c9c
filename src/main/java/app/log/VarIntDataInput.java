/*
 * Reads a byte-array slice in several encodings: base-128 varints with the low seven-bit group
 * first, zigzag signed ints, varint-length UTF-8 strings and 48-bit big-endian integers. Oversized
 * strings and runaway varints drain the rest of the stream instead of throwing. The
 * SliceInputStream underneath lets helpers peek at, copy or cut short the unread bytes without
 * consuming them.
 */
package app.log;

import veldenia.ambi.util.UiUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class VarIntDataInput extends DataInputStream {
    public VarIntDataInput(byte[] data, int offset, int length) {
        super(new SliceInputStream(data, offset, length));
    }

    /**
     * Any failure reads as zero bytes left.
     */
    public final int getAvailable() {
        try {
            return this.in.available();
        } catch (Exception e) {
            return 0;
        }
    }

    public final byte[] getBuffer() {
        InputStream inputStream = this.in;
        if (inputStream instanceof SliceInputStream) {
            return ((SliceInputStream) inputStream).getBuffer();
        }
        return null;
    }

    public final int getCount() {
        InputStream inputStream = this.in;
        if (inputStream instanceof SliceInputStream) {
            return ((SliceInputStream) inputStream).getCount();
        }
        return 0;
    }

    public final int getPosition() {
        InputStream inputStream = this.in;
        if (inputStream instanceof SliceInputStream) {
            return ((SliceInputStream) inputStream).getPosition();
        }
        return 0;
    }

    /**
     * Returns the next byte as 0 to 255 without advancing. At the end it returns 0, which looks
     * the same as a real zero byte.
     */
    public final int peekUnsignedByte() {
        InputStream inputStream = this.in;
        if (inputStream instanceof SliceInputStream) {
            SliceInputStream sliceInputStream = (SliceInputStream) inputStream;
            if (sliceInputStream.getCount() - sliceInputStream.getPosition() > 0) {
                return sliceInputStream.getBuffer()[sliceInputStream.getPosition()] & 255;
            }
            return 0;
        }
        return 0;
    }

    /**
     * When fewer than length bytes remain, nothing is consumed and the shared empty array is
     * returned.
     */
    public final byte[] readBytes(int length) throws IOException {
        if (length <= available()) {
            byte[] bytes = new byte[length];
            readFully(bytes);
            return bytes;
        }
        return UiUtils.EMPTY_BYTES;
    }

    public final long readUInt48() throws IOException {
        // Each byte is masked to a long before shifting so sign bits do not spread. Bytes 00 00 00
        // 00 01 02 give 258.
        return (readByte() & 0xffL) << 40 | (readByte() & 0xffL) << 32 | (readByte() & 0xffL) << 24
                | (readByte() & 0xffL) << 16 | (readByte() & 0xffL) << 8 | 0xffL & readByte();
    }

    public final int readZigZagInt() throws IOException {
        int varInt = readVarInt();
        byte[] empty = UiUtils.EMPTY_BYTES;
        // Undoes zigzag coding: 1 gives -1, 2 gives 1, 3 gives -2 and 4 gives 2.
        return (varInt >>> 1) ^ (-(varInt & 1));
    }

    public final void writeTo(BigEndianDataOutputStream out, int length) throws IOException {
        // Copies straight from the backing array at the current position, then skips those bytes.
        // With too few left it writes and consumes nothing.
        if (available() >= length) {
            out.write(getBuffer(), getPosition(), length);
            skipBytes(length);
        }
    }

    // Gives up after 70 bits and discards whatever is left in the stream.
    public final int readVarInt() throws IOException {
        int value = 0;
        for (int shift = 0; shift <= 70; shift += 7) {
            byte b = readByte();
            // Bytes AC 02 give 0x2C | 2 << 7, which is 300.
            value |= (b & 127) << shift;
            if ((b & 128) != 128) {
                return value;
            }
        }
        skipBytes(getAvailable());
        return 0;
    }

    public final String readString() throws IOException {
        int varInt = readVarInt();
        // A body shorter than the prefix claims makes readFully throw EOFException.
        if (varInt > 512) {
            skipBytes(getAvailable());
            return "";
        }
        byte[] bytes = new byte[varInt];
        readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public final byte[] readRemaining() {
        InputStream inputStream = this.in;
        if (inputStream instanceof SliceInputStream) {
            SliceInputStream sliceInputStream = (SliceInputStream) inputStream;
            // Copies from the position to the end index without advancing.
            int count = sliceInputStream.getCount() - sliceInputStream.getPosition();
            byte[] bytes = new byte[count];
            System.arraycopy(sliceInputStream.getBuffer(), sliceInputStream.getPosition(), bytes, 0, count);
            return bytes;
        }
        return UiUtils.EMPTY_BYTES;
    }

    public final void setLimit(int limit) {
        InputStream inputStream = this.in;
        if (inputStream instanceof SliceInputStream) {
            ((SliceInputStream) inputStream).setCount(limit);
        }
    }

    public VarIntDataInput(byte[] data) {
        this(data, 0, data.length);
    }
}
