package veldenia.ambi.pages;

import app.dali.DaliGateway;
import app.log.DeviceLog;
import app.model.FixtureControl;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Small static helpers shared by many parts: prefix-plus-number labels ("DALI.A" + address,
 * "parameter_" + tag), names of result codes and JSON tokens, the marker-to-value bindings that the
 * chain and page handlers build in their static blocks, and the checks those handlers run on the
 * value handed to them.
 */
public final class AddressFormat {

    private AddressFormat() {
    }

    // ---- prefix plus number labels ----

    /** prefix followed by the value, for example ("DALI.A", 5) gives "DALI.A5". */
    public static String format(String prefix, int value) {
        return prefix + value;
    }

    public static String concat(String prefix, int value) {
        return prefix + value;
    }

    public static String withIndex(String prefix, int index) {
        return prefix + index;
    }

    public static String withNumber(String prefix, int number) {
        return prefix + number;
    }

    public static String join(String prefix, Object value) {
        return prefix + value;
    }

    /** The text of a message's object; a null object gives "null". */
    public static String format(Object value) {
        return String.valueOf(value);
    }

    // ---- names of codes ----

    /**
     * Name of a result code as handed to ResultCallback.onResult: 8 is success, 1 a failure, 2 and
     * 3 a refused or missing login, 4 not found and 6 cancelled by the user.
     */
    public static String describeError(int resultCode) {
        switch (resultCode) {
            case 0:
                return "NONE";
            case 1:
                return "FAILED";
            case 2:
                return "UNAUTHORIZED";
            case 3:
                return "NOT_LOGGED_IN";
            case 4:
                return "NOT_FOUND";
            case 6:
                return "CANCELED";
            case 8:
                return "OK";
            default:
                return "RESULT_" + resultCode;
        }
    }

    public static String describe(int resultCode) {
        return describeError(resultCode);
    }

    public static String statusName(int resultCode) {
        return describeError(resultCode);
    }

    /** Name of a JSON reader token, by its place in BEGIN_ARRAY ... END_DOCUMENT (1-based). */
    public static String tokenName(int token) {
        switch (token) {
            case 1:
                return "BEGIN_ARRAY";
            case 2:
                return "END_ARRAY";
            case 3:
                return "BEGIN_OBJECT";
            case 4:
                return "END_OBJECT";
            case 5:
                return "NAME";
            case 6:
                return "STRING";
            case 7:
                return "NUMBER";
            case 8:
                return "BOOLEAN";
            case 9:
                return "NULL";
            case 10:
                return "END_DOCUMENT";
            default:
                return "null";
        }
    }

    /**
     * Where a control goes in a split block: 2 to 5 stand for the left, top, right and bottom
     * cells (its first label character L, T, R or B); 1 is a control that stands alone.
     */
    public static int kindOf(FixtureControl control) {
        String label = control.getLabel();
        if (label == null || label.length() < 2) {
            return 1;
        }
        switch (label.charAt(0)) {
            case 'L':
                return 2;
            case 'T':
                return 3;
            case 'R':
                return 4;
            case 'B':
                return 5;
            default:
                return 1;
        }
    }

    // ---- gateway option bits ----

    /** Sets option bit on the gateway to value and logs the change under name. */
    public static void applyExportFlag(DaliGateway gateway, int bit, boolean value, boolean logged, String name) {
        gateway.setOption(bit, value);
        DeviceLog.info(gateway + " " + name + "=" + logged);
    }

    public static void applyOption(DaliGateway gateway, int bit, boolean value, boolean logged, String name) {
        applyExportFlag(gateway, bit, value, logged, name);
    }

    // ---- bindings built by the chain and page handlers ----

    /** A one-entry map from the marker type to the value. */
    public static HashMap bind(Class marker, Object value) {
        HashMap map = new HashMap();
        map.put(marker, value);
        return map;
    }

    public static HashMap mapOf(Class marker, Object value) {
        return bind(marker, value);
    }

    /** The value paired with its index. */
    public static Map.Entry indexed(Object value, int index) {
        return new AbstractMap.SimpleImmutableEntry(index, value);
    }

    public static Map.Entry tag(Object value, int tag) {
        return indexed(value, tag);
    }

    public static Map.Entry withTag(Object value, int tag) {
        return indexed(value, tag);
    }

    /** A read-only copy of the binding. */
    public static Map unmodifiableCopy(Map map) {
        return Collections.unmodifiableMap(new HashMap(map));
    }

    public static Map finish(Map map) {
        return unmodifiableCopy(map);
    }

    public static Map register(Map map) {
        return unmodifiableCopy(map);
    }

    // ---- checks on the values handed to handlers ----

    /** A value that carries a failure throws it; any other value passes. */
    public static void accept(Object value) {
        if (value instanceof RuntimeException) {
            throw (RuntimeException) value;
        }
        if (value instanceof Error) {
            throw (Error) value;
        }
        if (value instanceof Throwable) {
            throw new RuntimeException((Throwable) value);
        }
    }

    public static void acceptValue(Object value) {
        accept(value);
    }

    public static void requireValue(Object value) {
        accept(value);
    }

    /** Throws a NullPointerException for a null value. */
    public static void consume(Object value) {
        Objects.requireNonNull(value);
    }

    /** Runs the exit action of the scene stored in a view's tag, if there is one. */
    public static void exitScene(Object scene) {
        if (scene instanceof Runnable) {
            ((Runnable) scene).run();
        }
    }
}
