/*
 * Cron field for either a start-end range (kind 0) or a stepped field (any other kind), where
 * start is a child CronField or null and end is the IntegerValue step. accept reports the node to
 * the visitor, then checks it against the bounds in the visitor's expression, throwing
 * IllegalArgumentException when they are broken; asString renders the cron text.
 */
package app.cron;

import app.expression.FieldValue;
import app.constraint.CronFieldExpression;
import app.visitor.DeviceNameSource;
import app.value.IntegerValue;
import app.value.SpecialChar;
import app.value.SpecialCharValue;

import java.io.Serializable;

public final class RangeField extends CronField {
    /**
     * 0 selects a range of two FieldValues; any other value selects start plus step.
     */
    public final int kind;
    public final FieldValue end;
    public final Serializable start;

    public RangeField(Serializable start, FieldValue end, int kind) {
        this.kind = kind;
        this.start = start;
        this.end = end;
    }

    @Override // app.cron.CronField
    public final CronField accept(DeviceNameSource deviceNameSource) {
        switch (this.kind) {
            case 0:
                deviceNameSource.visit(this);
                FieldValue startValue = (FieldValue) this.start;
                deviceNameSource.visitValue(startValue);
                FieldValue endValue = this.end;
                deviceNameSource.visitValue(endValue);
                boolean startIsSpecial = startValue instanceof SpecialCharValue;
                SpecialChar specialChar = SpecialChar.L;
                // Special characters other than L are rejected at either end, so L as a range end
                // passes but any other SpecialCharValue throws.
                if ((startIsSpecial && !specialChar.equals(((SpecialCharValue) startValue).value)) || ((endValue instanceof SpecialCharValue) && !specialChar.equals(((SpecialCharValue) endValue).value))) {
                    throw new IllegalArgumentException("No special characters allowed in range, except for 'L'");
                }
                CronFieldExpression expression = (CronFieldExpression) deviceNameSource.expression;
                // Order is checked only when strict ranges are on and both ends are plain
                // integers; 10-5 then throws "Invalid range! [10,5]" while 5-10 passes.
                if (expression.strictRanges && (startValue instanceof IntegerValue) && (endValue instanceof IntegerValue)) {
                    int low = ((IntegerValue) startValue).value;
                    int high = ((IntegerValue) endValue).value;
                    if (low > high) {
                        throw new IllegalArgumentException("Invalid range! [" + low + "," + high + "]");
                    }
                }
                return this;
            default:
                deviceNameSource.visit(this);
                CronField cronField = (CronField) this.start;
                // A null start is rendered as "*" and has no child to visit.
                if (cronField != null) {
                    cronField.accept(deviceNameSource);
                }
                IntegerValue integerValue = (IntegerValue) this.end;
                if (integerValue instanceof IntegerValue) {
                    int period = integerValue.value;
                    CronFieldExpression periodExpression = (CronFieldExpression) deviceNameSource.expression;
                    // The step must be positive, no larger than the span rangeMax - rangeMin + 1
                    // and no larger than rangeMax; with bounds 0 to 59, 59 passes but 60 fails, as
                    // 60 exceeds rangeMax.
                    if (period <= 0 || period > (periodExpression.rangeMax.intValue() - periodExpression.rangeMin.intValue()) + 1 || period > periodExpression.rangeMax.intValue()) {
                        Integer rangeMin = periodExpression.rangeMin;
                        rangeMin.getClass();
                        Integer rangeMax = periodExpression.rangeMax;
                        rangeMax.getClass();
                        throw new IllegalArgumentException("Period " + period + " not in range [" + rangeMin + ", " + rangeMax + "]");
                    }
                }
                return this;
        }
    }

    @Override // app.cron.CronField
    public final String asString() {
        switch (this.kind) {
            case 0:
                return String.format("%s-%s", (FieldValue) this.start, this.end);
            default:
                String text = this.start == null ? "*" : ((CronField) this.start).asString();
                return ("*".equals(text) && ((IntegerValue) this.end).value == 1) ? text : text + "/" + this.end;
        }
    }
}
