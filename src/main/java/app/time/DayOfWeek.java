package app.time;

import java.io.Serializable;

import app.check.Preconditions;

/**
 * DayOfWeek defines which day is considered to be the first day of the week.
 */
public final class DayOfWeek implements Serializable {

  /**
   * The first day of the week.
   *
   * If this is zero based =>  0 = Monday, 1 = Tuesday,.. 6 = Sunday
   * Otherwise Monday = 1, Tuesday = 2,... , Sunday = 7
   */
  public final int dayOfWeek;

  public final boolean zeroBased;

  public DayOfWeek(int dayOfWeek, boolean zeroBased) {
    // Only negatives are rejected; there is no upper bound.
    Preconditions.check("Monday Day of Week value must be greater or equal to zero", dayOfWeek >= 0);
    this.dayOfWeek = dayOfWeek;
    this.zeroBased = zeroBased;
  }

  /**
   * Calculates modulo day of week.
   *
   * For example: if target is
   * - Monday 1, this is Tuesday 2 => day - 1
   * - Sunday 7, this is Tuesday 2 => day + 5
   *
   * @param day day to modulate
   * @param target target day of week.
   */
  public int shiftDay(int day, DayOfWeek target) {

    // day is not checked; it is expected in this object's own numbering.
    int shiftedDay = day;

    if (zeroBased && target.zeroBased) {
      //0 is Monday, 6 is Sunday
      int value = target.dayOfWeek - dayOfWeek;
      // The same first day on both sides leaves day unchanged.
      if (value != 0) {
        if (value < 0) {
          shiftedDay += value;
          //take account of '0' position
          int offset = 0 - shiftedDay;
          if (shiftedDay < 0 ) {
            //Default week is from Monday 0 -> Sunday 6. Add also value Sunday 6 into calculation (+1)
            int defaultWeekLength = 6 + 1;
            // Wraps below Monday: this 2, target 0, day 1 gives -1, offset 1, result 7 - 1 = 6.
            shiftedDay = defaultWeekLength - offset;
          }
        }
        if (value > 0) {
          shiftedDay += value;
          //SUnday is highest and it is 6
          if (shiftedDay > 6) {
            shiftedDay = shiftedDay - 7;
          }
        }
      }
    } else if (!zeroBased && !target.zeroBased) {
      //1 is Monday, 7 is Sunday
      int value = target.dayOfWeek - dayOfWeek;
      if (value != 0) {
        if (value < 0) {
          shiftedDay += value;
          //take account of '0' position
          int offset = 1 - shiftedDay;
          // Wraps below Monday: this Tuesday 2, target Monday 1, day 1 gives 0, offset 1, result 8
          // - 1 = 7.
          if (shiftedDay < 1 ) {
            //Default week is from Monday 1 -> Sunday 7. Add also value Sunday 7 into calculation (+1)
            int defaultWeekLength = 7 + 1;
            shiftedDay = defaultWeekLength - offset;
          }
        }
        if (value > 0) {
          shiftedDay += value;
          //SUnday is highest and it is 7
          if (shiftedDay > 7) {
            shiftedDay = shiftedDay - 7;
          }
        }
      }

    } else if (target.zeroBased) {

      //This is one based and target is zero based
      //Change target to non-zero based and substract 1 after calculation
      DayOfWeek oneBasedDayOfWeek = new DayOfWeek(target.dayOfWeek + 1, false);
      // The converted target is one-based like this, so the call runs the one-based branch once.
      // This 1, target 0, day 3 gives 3, then 2.
      shiftedDay = shiftDay(day, oneBasedDayOfWeek);
      shiftedDay = shiftedDay - 1;

    } else {
      //This is zero based and target is one based
      //Change target to zero based and add 1 after calculation

      DayOfWeek zeroBasedDayOfWeek = new DayOfWeek(target.dayOfWeek - 1, true);
      // target.dayOfWeek 0 fails the constructor check here. This 0, target 1, day 3: the call
      // gives 3, then 3 % 7 + 1 = 4.
      shiftedDay = shiftDay(day, zeroBasedDayOfWeek);
      shiftedDay = (shiftedDay % 7) + 1;
    }

    return shiftedDay;
  }

}
