package app.common;

/** Argument checks. */
public final class Checks {
    private Checks() {
    }

    /** Returns the value, or throws a NullPointerException when it is null. */
    public static Object checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }
}
