/*
 * Immutable value holding an index, RGB float components, a level range, a step count, an enabled
 * flag and a gesture source. equals compares colors within a small tolerance and levels, steps and
 * enabled exactly, ignoring index and source. hashCode uses only the exactly compared fields, so
 * objects that are equal always share a hash.
 */
package app.state;

import gesture.GestureCallbackAdapter;

import java.util.Objects;

public final class ColorState {
    public final int minLevel;
    public final int maxLevel;
    public final int steps;
    public final boolean enabled;
    public final int index;
    public final float red;
    public final float green;
    public final float blue;
    public final GestureCallbackAdapter source;

    public ColorState(int index, float red, float green, float blue, int minLevel, int maxLevel, int steps, boolean enabled, GestureCallbackAdapter source) {
        this.index = index;
        this.red = red;
        this.green = green;
        this.blue = blue;

        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.steps = steps;
        this.enabled = enabled;
        this.source = source;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ColorState)) {
            return false;
        }
        ColorState that = (ColorState) obj;
        // NaN in a component never passes the tolerance test, so such a state equals only itself.
        // For components of 0.125 or more, neighbouring floats are at least 1.49E-8 apart, so
        // there the test acts as exact equality.
        return Math.abs(that.red - this.red) < 1.0E-8f && Math.abs(that.green - this.green) < 1.0E-8f && Math.abs(that.blue - this.blue) < 1.0E-8f && this.minLevel == that.minLevel && this.maxLevel == that.maxLevel && this.steps == that.steps && this.enabled == that.enabled;
    }

    @Override
    public final int hashCode() {
        // Leaving the floats out keeps equal states on one hash even when their colors differ
        // within the tolerance.
        return Objects.hash(this.minLevel, this.maxLevel, this.steps, this.enabled);
    }
}
