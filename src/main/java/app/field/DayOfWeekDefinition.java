package app.field;

import app.time.DayOfWeek;

/** The day-of-week field of a cron definition: which number Monday has (weekStart). */
public final class DayOfWeekDefinition {
    public final DayOfWeek weekStart;

    public DayOfWeekDefinition(DayOfWeek weekStart) {
        this.weekStart = weekStart;
    }
}
