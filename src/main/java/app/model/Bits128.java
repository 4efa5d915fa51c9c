/*
 * Holds a little-endian value of up to 16 bytes packed into two longs, with byte i at bits (i%8)*8
 * of words[i/8]. Size is fixed at construction and capped at 16. Byte reads outside the size give
 * 0, and writes outside it are ignored. The class converts to and from byte arrays, hex strings
 * and binary streams, and setBits writes bit fields that may cross from the first word into the
 * second.
 */
package app.model;


import app.log.DeviceLog;
import java.io.IOException;
import java.util.Locale;

import app.log.BigEndianDataOutputStream;
import app.log.VarIntDataInput;

public final class Bits128 {
    public final int size;
    /**
     * Always two words whatever the size; setByte and setBits only touch bits below size*8.
     */
    public final long[] words = {0, 0};

    public Bits128() {
        this.size = 0;
    }

    public Bits128(int i) {
        this.size = Math.min(i, 16);
    }

    /**
     * The loop walks from the last byte down, shifting the word left 8 and ORing, so byte i ends
     * up at position i%8. For example, {0x01, 0x02} gives words[0] = 0x0201. Bytes past index 15
     * are never read because size is capped.
     */
    public Bits128(byte[] bArr) {
        this(bArr.length);
        for (int i = this.size - 1; i >= 0; i--) {
            long[] jArr = this.words;
            int i2 = i / 8;
            jArr[i2] = jArr[i2] << 8;
            jArr[i2] = (long) ((bArr[i] & 255) | jArr[i2]);
        }
    }

    public final byte[] toBytes() {
        int i = this.size;
        byte[] bArr = new byte[i];
        for (int i2 = 0; i2 < i; i2++) {
            bArr[i2] = (byte) getByte(i2);
        }
        return bArr;
    }

    @Override // java.lang.Object
    public String toString() {
        return toHexString();
    }

    public Bits128(int i, long j) {
        this(i);
        this.words[0] = j;
    }

    public final String toHexString() {
        StringBuilder sb = new StringBuilder(this.size * 2);
        for (int i = 0; i < this.size; i++) {
            // Each byte becomes two lowercase hex digits, so a 3-byte value gives 6 characters.
            sb.append(String.format(Locale.US, "%02x", Integer.valueOf(getByte(i) & 255)));
        }
        return sb.toString();
    }

    public static Bits128 of(CharSequence hex) {
        return fromHex(hex);
    }

    public static Bits128 fromHex(CharSequence charSequence) {
        if (charSequence == null || charSequence.length() == 0) {
            return new Bits128();
        }
        // An odd trailing character is dropped, and characters beyond 32 are ignored.
        int min = Math.min(16, charSequence.length() / 2);
        Bits128 bits128 = new Bits128(min);
        for (int i = 0; i < min; i++) {
            int digit = Character.digit(charSequence.charAt(i * 2), 16);
            int digit2 = Character.digit(charSequence.charAt((i * 2) + 1), 16);
            // A pair containing a non-hex character is skipped and leaves the byte at 0, the same
            // result as "00". For example, "0g12" gives size 2 with byte 0 = 0 and byte 1 = 0x12.
            if (!(digit == -1 || digit2 == -1 || (digit <= 0 && digit2 <= 0))) {
                bits128.setByte(i, (byte) ((digit << 4) | digit2));
            }
        }
        return bits128;
    }

    public final int getByte(int i) {
        if (!(i >= this.size || i < 0)) {
            // For example, i = 9 reads bits 8 to 15 of words[1].
            return (int) ((this.words[i / 8] >> ((i % 8) * 8)) & 255);
        }
        return 0;
    }

    public final long toLong() {
        long[] jArr = this.words;
        int i = this.size;
        // With 8 or more bytes the whole first word is returned, and words[1] is ignored.
        if (i >= 8) {
            return jArr[0];
        }
        // Masks to the low size*8 bits. Size 3 keeps 0xFFFFFF, and size 0 gives a mask of 0, so
        // the result is 0.
        return jArr[0] & (~(-1L << (i * 8)));
    }

    public final void setByte(int i, byte b) {
        if (i >= 0) {
            if (i < this.size) {
                int i2 = i / 8;
                int i3 = (i % 8) * 8;
                long[] jArr = this.words;
                // Clears the target byte and then ORs in b; masking b with 255 stops sign
                // extension from setting higher bits.
                jArr[i2] = (jArr[i2] & (~(255L << i3))) | (((long) (b & 255)) << i3);
            }
        }
    }

    public static Bits128 readFrom(VarIntDataInput sourceData, int i) {
        try {
            return new Bits128(sourceData.readBytes(i));
        } catch (IOException e) {
            DeviceLog.error("State.readFrom failed " + e, e);
            // On a read failure the error is logged and a zero value of the requested size (capped
            // at 16) is returned instead.
            return new Bits128(i);
        }
    }

    public final void writeTo(BigEndianDataOutputStream binaryWriter) {
        // Writes exactly size bytes; a write failure is logged and swallowed.
        byte[] bytes = toBytes();
        try {
            binaryWriter.write(bytes);
        } catch (IOException e) {
            DeviceLog.error("State.write failed " + e, e);
        }
    }

    public final Bits128 copy() {
        Bits128 bits128 = new Bits128(this.size);
        long[] jArr = bits128.words;
        long[] jArr2 = this.words;
        jArr[0] = jArr2[0];
        jArr[1] = jArr2[1];
        return bits128;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Bits128)) {
            return false;
        }
        Bits128 bits128 = (Bits128) obj;
        // Sizes must match, so equal contents at different lengths are not equal.
        if (this.size != bits128.size) {
            return false;
        }
        long[] jArr = this.words;
        long j = jArr[0];
        long[] jArr2 = bits128.words;
        return j == jArr2[0] && jArr[1] == jArr2[1];
    }

    /**
     * Logically shifts a 128-bit value stored as [low, high] right by i. When i is 64 or more, the
     * high word first moves into the low word and i drops by 64. A remaining i of 0 changes
     * nothing.
     */
    public static void shiftRight(int i, long[] jArr) {
        if (i >= 128) {
            jArr[0] = 0;
            jArr[1] = 0;
            return;
        }
        if (i >= 64) {
            jArr[0] = jArr[1];
            jArr[1] = 0;
            i -= 64;
        }
        if (i > 0) {
            long j = jArr[0];
            long j2 = jArr[1];
            jArr[0] = (j >>> i) | (j2 << (64 - i));
            jArr[1] = j2 >>> i;
        }
    }

    // Writes the low i2 bits of j starting at bit position i, possibly spanning both words.
    public final void setBits(int i, int i2, long j) {
        // A request that starts below 0 or runs past size*8 bits is ignored entirely. For example,
        // i = 60 and i2 = 8 put 4 bits into bits 60 to 63 of words[0] and the other 4 into bits 0
        // to 3 of words[1].
        if (i >= 0 && i + i2 <= this.size * 8 && i2 <= 128) {
            // Keeps only the low i2 bits of j, and all of j when i2 is 64 or more.
            long value = j & (i2 < 64 ? ~(-1L << i2) : -1L);
            int bitOffset = i % 64;
            int wordIndex = i / 64;
            while (i2 > 0) {
                int min = Math.min(64 - bitOffset, i2);
                long mask;
                if (min < 64) {
                    mask = (1L << min) - 1L;
                } else {
                    mask = -1L;
                }
                long[] jArr = this.words;
                jArr[wordIndex] = (~(mask << bitOffset) & jArr[wordIndex]) | ((value & mask) << bitOffset);
                i2 -= min;
                // Java shifts a long by 64 as if by 0, so a full-word chunk clears value
                // explicitly instead.
                value = min < 64 ? value >>> min : 0L;
                wordIndex++;
                bitOffset = 0;
            }
        }
    }
}
