package nfc.reader;

public abstract class TagConstants {
    public static final byte[] EMPTY_BYTES = new byte[]{}; // Used by NfcV variant.
    public static final int[] EMPTY_INTS = new int[]{}; // Used by NfcV variant.
}
