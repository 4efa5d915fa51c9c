package app.check;

/**
 * Reads the byte form of an optional boolean, as parcels of the maps options write it: -1 is
 * unset, 0 is false, any other value is true.
 */
public final class TriStateBoolean {
    private TriStateBoolean() {
    }

    public static Boolean toBoolean(byte value) {
        if (value == -1) {
            return null;
        }
        return value != 0 ? Boolean.TRUE : Boolean.FALSE;
    }

    public static byte toByte(Boolean value) {
        if (value == null) {
            return -1;
        }
        return value ? (byte) 1 : (byte) 0;
    }
}
