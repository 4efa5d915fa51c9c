package text;

/**
 * Static helpers that build texts: strings joined one after the other, a builder's text finished
 * with a value and a suffix, and two values set between three literal pieces.
 */
public final class StringFormat {

    private StringFormat() {
    }

    // ---- strings one after the other ----

    /** The parts one after the other; a null part reads "null". */
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String concat3(String first, String separator, String second) {
        return first + separator + second;
    }

    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }

    public static String append(String text, String suffix) {
        return text + suffix;
    }

    public static String prefix(String prefix, String text) {
        return prefix + text;
    }

    public static String buildPattern(String first, String separator, String last) {
        return first + separator + last;
    }

    /** first + separator + second, each part read as text. */
    public static String format(Object first, String separator, Object second) {
        return String.valueOf(first) + separator + second;
    }

    /** prefix followed by the index, for example ("CG_condition_", 7) gives "CG_condition_7". */
    public static String formatWithIndex(String prefix, int index) {
        return prefix + index;
    }

    /** value set between prefix and suffix, for example ("DALI device {", serial, "}"). */
    public static String surround(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    // ---- a builder finished with a value and a suffix ----

    /** The builder's text, then value, then suffix. */
    public static String concat(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String build(StringBuilder builder, Object value, String suffix) {
        return concat(builder, value, suffix);
    }

    public static String appendText(StringBuilder builder, Object value, String suffix) {
        return concat(builder, value, suffix);
    }

    public static String appendInt(StringBuilder builder, int value, String suffix) {
        return concat(builder, value, suffix);
    }

    public static String appendPrecision(StringBuilder builder, int value, String suffix) {
        return concat(builder, value, suffix);
    }

    public static String appendSuffix(StringBuilder builder, Object value, String suffix) {
        return concat(builder, value, suffix);
    }

    public static String appendAndBuild(StringBuilder builder, Object value, String suffix) {
        return concat(builder, value, suffix);
    }

    public static String appendAll(StringBuilder builder, Object value, String suffix) {
        return concat(builder, value, suffix);
    }

    public static String appendTo(StringBuilder builder, Object value, String suffix) {
        return concat(builder, value, suffix);
    }

    public static String finish(StringBuilder builder, Object value, String suffix) {
        return concat(builder, value, suffix);
    }

    // ---- two values between three pieces, left open for more ----

    /** A builder holding first + a + second + b + third, for the caller to go on with. */
    public static StringBuilder concat(Object a, Object b, String first, String second, String third) {
        return new StringBuilder().append(first).append(a).append(second).append(b).append(third);
    }

    public static StringBuilder format(int a, int b, String first, String second, String third) {
        return concat(a, b, first, second, third);
    }

    public static StringBuilder interleave(int a, int b, String first, String second, String third) {
        return concat(a, b, first, second, third);
    }

    public static StringBuilder rangeMessage(int a, int b, String first, String second, String third) {
        return concat(a, b, first, second, third);
    }

    // ---- numbers ----

    /** (a - b) * fraction + base, for example the point 35 % of the way from b to a when base is b. */
    public static float lerp(float a, float b, float fraction, float base) {
        return (a - b) * fraction + base;
    }
}
