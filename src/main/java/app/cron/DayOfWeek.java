/*
 * Days of the week numbered 1 for Monday to 7 for Sunday, which resolveIn maps into the numbering
 * of a given cron definition.
 */
package app.cron;

import app.definition.CronDefinition;
import app.field.DayOfWeekDefinition;
import com.cronutils.model.field.CronFieldName;
import app.time.Weekdays;

public enum DayOfWeek {
    MONDAY(1),
    TUESDAY(2),
    WEDNESDAY(3),
    THURSDAY(4),
    FRIDAY(5),
    SATURDAY(6),
    SUNDAY(7);

    public final int isoValue;

    DayOfWeek(int isoValue) {
        this.isoValue = isoValue;
    }

    public final int resolveIn(final CronDefinition cronDefinition) {
        CronFieldName fieldName = CronFieldName.DAY_OF_WEEK;
        // Reads the week start from the definition's day-of-week entry; an entry of any other type
        // fails the cast with ClassCastException.
        app.time.DayOfWeek weekStart = ((DayOfWeekDefinition) cronDefinition.fields.get(fieldName)).weekStart;
        return Weekdays.MONDAY.shiftDay(this.isoValue, weekStart);
    }
}
