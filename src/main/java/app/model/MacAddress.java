/*
 * Six-byte hardware address with hex and colon text forms, a 48-bit numeric form and an ordering
 * by unsigned bytes.
 */
package app.model;

import veldenia.ambi.util.UiUtils;

import java.util.Arrays;

public final class MacAddress implements Comparable {
    public final byte[] bytes = new byte[6];
    public String text;

    public MacAddress(byte[] bytes) {
        // A null or shorter array leaves all six bytes zero.
        if (bytes != null && bytes.length >= 6)
            System.arraycopy(bytes, 0, this.bytes, 0, 6);
    }

    public final String toHexString() {

        // The lower-case hex text is built once and cached in text.
        if (text == null) {
            text = String.format("%02x%02x%02x%02x%02x%02x", bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5]);
        }
        return text;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj == this || (obj instanceof MacAddress && Arrays.equals(((MacAddress) obj).bytes, bytes));
    }

    @Override
    public final int hashCode() {
        final byte[] arr = bytes;
        final int N = arr.length;
        long st = 0;
        for (int i = 0; i < N; ++i) {
            // Bytes are read unsigned, and arrays that are equal under equals hash alike.
            st = 31 * st + (arr[i] & 0xff);
        }
        return (int) st;
    }

    public static MacAddress parse(String addr) {
        if (addr == null) return null;
        // Accepts "aa:bb:cc:dd:ee:ff" or twelve hex digits; any other length gives null.
        if (addr.length() == 17) addr = addr.replace(":", "");

        if (addr.length() == 12) {
            byte[] bytes = UiUtils.hexToBytes(addr);
            return new MacAddress(bytes);
        }
        return null;
    }

    public final long toLong() {
        long val = 0;
        for (int i = 0; i < 6; ++i) {
            // Big-endian order: 00:00:00:00:01:02 gives 258.
            val = (val << 8) | (bytes[i] & 0xff);
        }
        return val;
    }

    @Override
    public final String toString() {
        return String.format("%02X:%02X:%02X:%02X:%02X:%02X", bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5]);
    }

    public final int compareBytes(MacAddress mac) {
        if (equals(mac)) return 0;
        // null sorts before any address. Bytes compare unsigned, so 0x80 ranks above 0x7F.
        if (mac == null) return 1;

        for (int i = 0; i < 6; ++i) {
            int v0 = bytes[i] & 0xff;
            int v1 = mac.bytes[i] & 0xff;
            if (v0 < v1) return -1;
            if (v0 > v1) return 1;
        }
        return 0;
    }

    @Override
    public final int compareTo(Object o) {
        return compareBytes((MacAddress) o); // throws ClassCastException
    }
}
