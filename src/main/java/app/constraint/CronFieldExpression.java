package app.constraint;

import java.util.Collections;
import java.util.Set;

import app.value.SpecialChar;

/**
 * What one cron field accepts: its value range, whether a range must run upwards (strictRanges),
 * and which special characters it allows.
 */
public final class CronFieldExpression {
    public final Integer rangeMin;
    public final Integer rangeMax;
    public final boolean strictRanges;
    public final Set specialChars;

    public CronFieldExpression(int rangeMin, int rangeMax, boolean strictRanges, Set specialChars) {
        this.rangeMin = rangeMin;
        this.rangeMax = rangeMax;
        this.strictRanges = strictRanges;
        this.specialChars = specialChars != null ? specialChars : Collections.singleton(SpecialChar.NONE);
    }
}
