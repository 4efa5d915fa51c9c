/*
 * Date-part kinds; DateTimeSchedule stores their ordinals in JSON and packed bits.
 */
package app.model;

public enum DateType {
    DateTypeWeekdays,
    DateTypeDate,
    DateTypeAfter;

    public static final DateType[] VALUES = values();

    DateType() {
    }
}
