/*
 * Maps a slider fraction onto min to max (0 gives min, 1 gives max) and formats it in kelvin,
 * snapped to 50 K steps.
 */
package app.ui.control;

import java.util.Locale;
import java.util.function.Function;

public final class KelvinFormatter implements Function {
    public final int max;
    public final int min;

    public KelvinFormatter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        int min = this.min;
        int rounded = Math.round((((Float) obj).floatValue() * (this.max - min)) + min);
        // Remainders under 25 round down and 25 or more round up: with min 2000 and max 6500, 0.31
        // gives 3395, remainder 45, so "3400 K".
        int remainder = rounded % 50;
        Locale locale = Locale.US;
        // Snap to the nearest multiple of 50 K
        return (rounded + (remainder < 25 ? -remainder : 50 - remainder)) + " K";
    }
}
