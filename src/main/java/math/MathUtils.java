package math;

/** Linear mapping of a slider's 0 to 1 fraction onto a value range. */
public final class MathUtils {
    private MathUtils() {
    }

    /** The value at fraction f of the span from low to high, offset by base (base is low for a plain range). */
    public static float interpolate(float high, float low, float f, float base) {
        return (high - low) * f + base;
    }
}
