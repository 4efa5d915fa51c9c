/*
 * Cron day field built from an optional number, a special character and an optional second number,
 * where an IntegerValue of -1 marks a missing number. accept visits the node and then each number
 * that is present; asString picks its text from the ordinal of the special character.
 */
package app.cron;

import app.check.Preconditions;
import app.visitor.DeviceNameSource;
import app.value.IntegerValue;
import app.value.SpecialChar;
import app.value.SpecialCharValue;

public final class SpecialDayField extends CronField {
    public final IntegerValue first;
    public final SpecialCharValue specialType;
    public final IntegerValue second;

    public SpecialDayField(IntegerValue first, SpecialCharValue specialType, IntegerValue second) {
        this.first = first;
        this.specialType = specialType;
        this.second = second;
    }

    public SpecialDayField(IntegerValue first) {
        this(first, new SpecialCharValue(SpecialChar.NONE), new IntegerValue(-1));
        Preconditions.check("value missing for a#b cron expression", !SpecialChar.NONE.equals(SpecialChar.HASH));
    }

    @Override // app.cron.CronField
    public final CronField accept(DeviceNameSource deviceNameSource) {
        deviceNameSource.visit(this);
        IntegerValue firstValue = this.first;
        // A value of -1 is skipped because it marks an absent number, not a value for the visitor.
        if (!(firstValue instanceof IntegerValue) || firstValue.value != -1) {
            deviceNameSource.visitValue(firstValue);
        }
        IntegerValue secondValue = this.second;
        if (!(secondValue instanceof IntegerValue) || secondValue.value != -1) {
            deviceNameSource.visitValue(secondValue);
        }
        return this;
    }

    @Override // app.cron.CronField
    public final String asString() {
        boolean firstMissing = false;
        SpecialCharValue specialCharValue = this.specialType;
        switch (specialCharValue.value.ordinal()) {
            case 1:
                IntegerValue lastFirst = this.first;
                if (lastFirst.value == -1) {
                    firstMissing = true;
                }
                IntegerValue lastOffset = this.second;
                if (firstMissing) {
                    // With no leading number this gives "L", or "L-" plus the text of second when
                    // second is present; with one, the number followed by "L".
                    return "L".concat(lastOffset.value == -1 ? "" : "-" + lastOffset);
                }
                return lastFirst + "L";
            case 2:
                IntegerValue weekdayFirst = this.first;
                if (weekdayFirst.value == -1) {
                    firstMissing = true;
                }
                if (!firstMissing) {
                    // A present number gives its text followed by "W"; a missing one gives "W"
                    // alone.
                    return weekdayFirst + "W";
                }
                return "W";
            case 3:
                IntegerValue hashFirst = this.first;
                IntegerValue hashSecond = this.second;
                // Both numbers are written around "#" without a check for -1.
                return hashFirst + "#" + hashSecond;
            case 4:
                return "?";
            case 5:
                // This case renders only the first number, leaving out the special character and
                // second value.
                return this.first.toString();
            case 6:
            default:
                return specialCharValue.toString();
        }
    }
}
