package fading;

public final class FadeMath {
    private FadeMath() {
    }

    /**
     * The value between start and end for fraction, where the ramp runs from startFraction to
     * endFraction: start before it, end after it. For example 255 to 0 over 0.2 to 0.6 gives 128
     * at 0.4.
     */
    public static int lerp(int start, int end, float startFraction, float endFraction, float fraction) {
        if (fraction < startFraction) {
            return start;
        }
        if (fraction > endFraction) {
            return end;
        }
        float t = (fraction - startFraction) / (endFraction - startFraction);
        return Math.round(start + t * (end - start));
    }
}
