package app.dali;

/**
 * The DALI device types of control gear, by the code the gear answers to QUERY DEVICE TYPE.
 * Gear of more than one type answers 255 (EXTENDED); gear that reported none counts as NONE.
 */
public enum DaliGearType {
    FLUORESCENT(0),
    EMERGENCY(1),
    HID(2),
    LOW_VOLTAGE_HALOGEN(3),
    INCANDESCENT(4),
    DIGITAL_SIGNAL(5),
    LED(6),
    SWITCHING(7),
    COLOUR(8),
    SEQUENCER(9),
    NONE(254),
    EXTENDED(255);

    public final int code;

    DaliGearType(int code) {
        this.code = code;
    }

    /** The type of the code; a code of no listed type counts as NONE. */
    public static DaliGearType fromCode(int code) {
        for (DaliGearType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return NONE;
    }
}
