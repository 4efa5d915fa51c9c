/*
 * Turns a slider value into a label by scaling it, formatting it with the SliderControl's
 * description as a format string and appending a space and the unit.
 */
package app.ui.control;

import java.util.Locale;
import java.util.function.Function;

import app.model.SliderControl;

public final class UnitFormatter implements Function {
    public final SliderControl converter;
    public final float offset;
    public final float scale;
    public final String unit;

    public UnitFormatter(SliderControl converter, float scale, float offset, String unit) {
        this.converter = converter;
        this.scale = scale;
        this.offset = offset;
        this.unit = unit;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        // The input is multiplied by the field named offset and then the field named scale is
        // added; for offset 100, scale 0 and input 0.5 the argument is 50.0.
        Object[] args = {Float.valueOf((((Float) obj).floatValue() * this.offset) + this.scale)};
        Locale locale = Locale.US;
        // Locale.US keeps the decimal point a '.' in the formatted number whatever the device
        // locale.
        return String.format(locale, this.converter.getDescription(), args) + " " + this.unit;
    }
}
