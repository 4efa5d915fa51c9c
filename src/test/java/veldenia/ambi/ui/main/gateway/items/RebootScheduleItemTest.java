package veldenia.ambi.ui.main.gateway.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.model.TimeWeekday;

import java.util.Arrays;

import org.junit.Test;

/**
 * Job 32: a Rigado gateway's reboot schedule is a cron string (second, minute, hour, ?, *,
 * weekdays) read into the schedule row and written back from it.
 */
public class RebootScheduleItemTest {

    @Test
    public void cronStringsAreReadIntoTimeAndWeekdaysWrittenBackAndInvalidFieldsRefused() {
        RebootScheduleItem item = new RebootScheduleItem("5 30 3 ? * 1,3,5", null);
        assertEquals(5, item.second);
        assertEquals(30, item.minute);
        assertEquals(3, item.hour);
        assertEquals(Arrays.asList(1, 3, 5), item.weekdays);
        assertEquals("5 30 3 ? * 1,3,5", item.toCronString());

        // Sunday is 0, 7 or SUN in the cron string and 7 in the row; day names read as numbers.
        assertEquals(Arrays.asList(7), new RebootScheduleItem("0 0 23 ? * SUN", null).weekdays);
        assertEquals(Arrays.asList(7), new RebootScheduleItem("0 0 23 ? * 0", null).weekdays);
        assertEquals(Arrays.asList(1, 5), new RebootScheduleItem("0 0 23 ? * MON,FRI", null).weekdays);

        // The badge of each weekday finds its day in the row, Sunday included.
        RebootScheduleItem sunday = new RebootScheduleItem("0 0 23 ? * SUN", null);
        assertTrue(sunday.weekdays.contains(sunday.cronDay(TimeWeekday.TimeWeekdaySun)));
        assertEquals(1, sunday.cronDay(TimeWeekday.TimeWeekdayMon));
        assertEquals(6, sunday.cronDay(TimeWeekday.TimeWeekdaySat));

        // A changed row gives a new string: one day alone, or a list in the row's order.
        item.hour = 4;
        item.minute = 0;
        item.weekdays.clear();
        item.weekdays.add(item.cronDay(TimeWeekday.TimeWeekdayWed));
        assertEquals("5 0 4 ? * 3", item.toCronString());
        item.weekdays.add(item.cronDay(TimeWeekday.TimeWeekdaySun));
        assertEquals("5 0 4 ? * 3,7", item.toCronString());

        // Out of range, a step where one time is needed, or a field missing: no row.
        for (String invalid : new String[] {"0 0 24 ? * 1", "0 60 3 ? * 1", "0 */5 3 ? * 1", "0 0 3 ? *", "0 0 3 ? * 8"}) {
            try {
                new RebootScheduleItem(invalid, null);
                fail("accepted " + invalid);
            } catch (IllegalArgumentException expected) {
                // NumberFormatException for the step, IllegalArgumentException for the others
            }
        }
    }
}
