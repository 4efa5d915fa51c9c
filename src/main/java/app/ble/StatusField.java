package app.ble;

/**
 * Record types of a unit's licence answer (system service 9): each record is the code byte, a
 * length byte and the value. The ordinal picks where the caller puts the value.
 */
public enum StatusField {
    Batch(1),
    DeviceCount(2),
    Timestamp(3);

    public static final StatusField[] VALUES = values();

    public final int code;

    StatusField(int code) {
        this.code = code;
    }
}
