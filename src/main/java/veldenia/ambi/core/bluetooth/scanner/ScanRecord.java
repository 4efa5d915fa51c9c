package veldenia.ambi.core.bluetooth.scanner;

import java.util.Arrays;

/**
 * The raw advertisement and scan response bytes of one scan result, parsed by the readers of
 * BluetoothConnector.
 */
public final class ScanRecord {
    public final byte[] bytes;

    public ScanRecord(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ScanRecord && Arrays.equals(this.bytes, ((ScanRecord) obj).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.bytes);
    }
}
