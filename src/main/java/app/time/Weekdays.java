package app.time;

/**
 * Holds shared DayOfWeek constants; MONDAY is one-based with value 1.
 */
public abstract class Weekdays {
  /**
   * Monday as day of week.
   */
  public static final DayOfWeek MONDAY = new DayOfWeek(1, true);

}
