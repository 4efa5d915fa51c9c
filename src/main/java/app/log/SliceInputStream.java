/*
 * Byte-array stream that exposes its buffer, read position and end index so callers can peek, copy
 * or limit without reading.
 */
package app.log;

import java.io.ByteArrayInputStream;

public final class SliceInputStream extends ByteArrayInputStream {
    public byte[] getBuffer() {
        return this.buf;
    }

    public int getCount() {
        return this.count;
    }

    public int getPosition() {
        return this.pos;
    }

    /**
     * count is an absolute end index into the buffer.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public SliceInputStream(byte[] data, int offset, int length) {
        super(data, offset, length);
    }
}
