package types;

/**
 * The app keeps each of its fixed type sets (control data types, page and setup states, switch
 * styles, tx power steps, wire types...) as plain ints numbered from 1, in declaration order. These
 * helpers give a value's place in its set (value - 1), which the callers switch on and index tables
 * and wire bytes with, and the table of all values of a set of a given size.
 */
public final class ControlTypes {

    private ControlTypes() {
    }

    /** The place of a value in its set: 1 gives 0, 2 gives 1, and so on. */
    public static int ordinal(int value) {
        return value - 1;
    }

    public static int ordinalOf(int value) {
        return ordinal(value);
    }

    public static int toIndex(int value) {
        return ordinal(value);
    }

    public static int ToIndex(int value) {
        return ordinal(value);
    }

    public static int toCode(int value) {
        return ordinal(value);
    }

    public static int code(int value) {
        return ordinal(value);
    }

    public static int encode(int value) {
        return ordinal(value);
    }

    public static int encodeType(int value) {
        return ordinal(value);
    }

    public static int bitIndex(int value) {
        return ordinal(value);
    }

    public static int toLogType(int value) {
        return ordinal(value);
    }

    public static int typeOf(int value) {
        return ordinal(value);
    }

    public static int kindOf(int value) {
        return ordinal(value);
    }

    public static int getKind(int value) {
        return ordinal(value);
    }

    public static int category(int value) {
        return ordinal(value);
    }

    public static int categoryOf(int value) {
        return ordinal(value);
    }

    public static int getCategory(int value) {
        return ordinal(value);
    }

    public static int classify(int value) {
        return ordinal(value);
    }

    public static int fromCode(int value) {
        return ordinal(value);
    }

    public static int fromType(int value) {
        return ordinal(value);
    }

    public static int fromMode(int value) {
        return ordinal(value);
    }

    /** All values of a set of the given size, in order: 1, 2, ... count. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static int[] table(int count) {
        return values(count);
    }

    public static int[] getValues(int count) {
        return values(count);
    }

    public static int[] getTypes(int count) {
        return values(count);
    }

    /** The name a wire type is sent under: 1 backend, 2 frontend. */
    public static String nameOf(int wireType) {
        switch (wireType) {
            case 1:
                return "WireTypeBackend";
            case 2:
                return "WireTypeFrontend";
            default:
                throw new IllegalArgumentException("wire type " + wireType);
        }
    }
}
