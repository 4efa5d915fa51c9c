package app.check;

/**
 * Argument checks of the cron expression code: a failed check throws with the given message.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /** Throws an IllegalArgumentException with the message when the condition does not hold. */
    public static void check(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkArgument(String message, boolean condition) {
        check(message, condition);
    }

    /** Returns the value, or throws a NullPointerException with the message when it is null. */
    public static Object checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
