/*
 * Immutable holder that copies min, max, step, offset and scale from a FloatBuilder. Each is cast
 * to Float, so nulls carry over, while a non-Float value throws ClassCastException during
 * construction.
 */
package app.check;

import app.actions.FloatBuilder;

public final class FloatValues {
    public final Float minValue;
    public final Float maxValue;
    public final Float stepValue;
    public final Float offsetValue;
    public final Float scaleValue;

    public FloatValues(FloatBuilder floatBuilder) {
        this.minValue = (Float) floatBuilder.min;
        this.maxValue = (Float) floatBuilder.max;
        this.stepValue = (Float) floatBuilder.step;
        this.offsetValue = (Float) floatBuilder.offset;
        this.scaleValue = (Float) floatBuilder.scale;
    }
}
