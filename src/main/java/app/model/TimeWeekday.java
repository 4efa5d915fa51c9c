/*
 * Each weekday carries a distinct single-bit mask, Sunday lowest, so days combine into one int.
 */
package app.model;

public enum TimeWeekday {
    TimeWeekdaySun(1),
    TimeWeekdayMon(2),
    TimeWeekdayTue(4),
    TimeWeekdayWed(8),
    TimeWeekdayThu(16),
    TimeWeekdayFri(32),
    TimeWeekdaySat(64);

    public final int bitmask;

    TimeWeekday(int i) {
        this.bitmask = i;
    }
}
