/*
 * A ByteArrayOutputStream that hands out its internal array and written-byte count directly,
 * without copying.
 */
package app.log;

import java.io.ByteArrayOutputStream;

public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
    public ExposedByteArrayOutputStream(int inputs) {
        super(inputs);
    }

    public final byte[] getBuffer() {
        return buf;
    }

    public final int getCount() {
        return count;
    }
}
