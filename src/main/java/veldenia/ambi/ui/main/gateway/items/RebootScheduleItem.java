/*
 * Holds one reboot schedule as a list item. The constructor parses a cron string into second,
 * minute, hour and a list of day-of-week numbers, and toCronString rebuilds a cron string from
 * those values under the same definition. Second, minute and hour are public and mutable, so they
 * can be changed between the two steps. storeSchedule writes the rebuilt string into the owning
 * page's settings, and cronDay turns a TimeWeekday into the number the weekdays list uses.
 */
package veldenia.ambi.ui.main.gateway.items;

import app.actions.MappingFunction;

import veldenia.ambi.pages.CallbackAdapter2;
import veldenia.ambi.pages.RebootSchedulePage;

import app.core.DelegatingHolder;

import java.time.DayOfWeek;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.model.TimeWeekday;
import app.check.ListItem;

import com.cronutils.builder.CronBuilder;
import com.cronutils.mapper.ConstantsMapper;
import com.cronutils.model.Cron;
import com.cronutils.model.definition.CronDefinition;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.model.field.CronFieldName;
import com.cronutils.model.field.definition.DayOfWeekFieldDefinition;
import com.cronutils.model.field.expression.FieldExpression;
import com.cronutils.model.field.expression.FieldExpressionFactory;

public class RebootScheduleItem extends ListItem {
    /**
     * Maps each TimeWeekday constant to its java.time DayOfWeek. It is built from seven fixed
     * pairs in the constructor and read only by cronDay.
     */
    public final Map weekdayMap;
    /**
     * Parsing in the constructor, toCronString and cronDay all use this definition, so a string
     * this item writes follows the same ranges it was read with.
     */
    public final CronDefinition cronDefinition;

    /**
     * storeSchedule casts its target to RebootSchedulePage, so the target must be that page.
     */
    public final CallbackAdapter2 pageContext;

    /**
     * Each of these is parsed from the cron string, so it must be a single number within the
     * definition's range; toCronString writes each one back as a single value.
     */
    public int second;
    public int minute;
    public int hour;
    /**
     * Day-of-week numbers held as Integer objects, since toCronString casts each element to
     * Integer.
     */
    public final List weekdays;

    public RebootScheduleItem(final String userid, CallbackAdapter2 pageContext) {
        // Seven pairs, Monday first, each pairing an app weekday constant with the matching
        // DayOfWeek.
        final AbstractMap.SimpleEntry[] array = new AbstractMap.SimpleEntry[7];
        final TimeWeekday monWeekday = TimeWeekday.TimeWeekdayMon;
        final DayOfWeek monday = DayOfWeek.MONDAY;
        array[0] = new AbstractMap.SimpleEntry<>(monWeekday, monday);
        final TimeWeekday tueWeekday = TimeWeekday.TimeWeekdayTue;
        final DayOfWeek tue = DayOfWeek.TUESDAY;
        array[1] = new AbstractMap.SimpleEntry<>(tueWeekday, tue);
        final TimeWeekday wedWeekday = TimeWeekday.TimeWeekdayWed;
        final DayOfWeek wed = DayOfWeek.WEDNESDAY;
        array[2] = new AbstractMap.SimpleEntry<>(wedWeekday, wed);
        final TimeWeekday thuWeekday = TimeWeekday.TimeWeekdayThu;
        final DayOfWeek thu = DayOfWeek.THURSDAY;
        array[3] = new AbstractMap.SimpleEntry<>(thuWeekday, thu);
        final TimeWeekday friWeekday = TimeWeekday.TimeWeekdayFri;
        final DayOfWeek fri = DayOfWeek.FRIDAY;
        array[4] = new AbstractMap.SimpleEntry<>(friWeekday, fri);
        final TimeWeekday satWeekday = TimeWeekday.TimeWeekdaySat;
        final DayOfWeek sat = DayOfWeek.SATURDAY;
        array[5] = new AbstractMap.SimpleEntry<>(satWeekday, sat);
        final TimeWeekday sunWeekday = TimeWeekday.TimeWeekdaySun;
        final DayOfWeek sun = DayOfWeek.SUNDAY;
        array[6] = new AbstractMap.SimpleEntry<>(sunWeekday, sun);
        // Collectors.toMap uses the first mapping function for keys and the second for values, and
        // it throws IllegalStateException if two pairs give the same key.
        this.weekdayMap = (Map) Stream.of(array).collect(Collectors.toMap(new MappingFunction(3), new MappingFunction(4)));

        // Second, minute and hour take 0-59, 0-59 and 0-23 strictly. Day of month runs 1 to 31 and
        // accepts ?, which toCronString always writes into it; months run 1 to 12. Day of week
        // runs 0 to 7 with Monday as 1, maps 7 (Sunday) to 0 and accepts # and ?.
        cronDefinition = CronDefinitionBuilder.defineCron()
                .withSeconds().withValidRange(0, 59).withStrictRange().and()
                .withMinutes().withValidRange(0, 59).withStrictRange().and()
                .withHours().withValidRange(0, 23).withStrictRange().and()
                .withDayOfMonth().withValidRange(1, 31).supportsQuestionMark().and()
                .withMonth().withValidRange(1, 12).and()
                .withDayOfWeek().withValidRange(0, 7).withMondayDoWValue(1).withIntMapping(7, 0)
                .supportsHash().supportsQuestionMark().and()
                .instance();

        this.pageContext = pageContext;

        // The holder wraps the definition built above, so the string passed as userid is parsed
        // against it.
        DelegatingHolder delegatingHolder = new DelegatingHolder(cronDefinition);

        final Cron cron = delegatingHolder.parseCron(userid);
        // Integer.parseInt accepts only a plain number, so a seconds field such as "*", "0/5" or
        // "1,2" throws NumberFormatException; the same holds for minute and hour. For example, "0
        // 30 4 ? * 1,5" gives second 0, minute 30 and hour 4.
        this.second = Integer.parseInt(cron.retrieve(CronFieldName.SECOND).getExpression().asString());
        this.minute = Integer.parseInt(cron.retrieve(CronFieldName.MINUTE).getExpression().asString());
        this.hour = Integer.parseInt(cron.retrieve(CronFieldName.HOUR).getExpression().asString());
        // The day-of-week text is split only at commas, so "1,5" gives two pieces. Each piece
        // passes through mapping function 5 and then 6 before collection, and toCronString needs
        // the results to be Integers.
        this.weekdays = (List) Arrays.stream(cron.retrieve(CronFieldName.DAY_OF_WEEK).getExpression().asString().split(",")).map(new MappingFunction(5)).map(new MappingFunction(6)).collect(Collectors.toList());
    }

    public final String toCronString() {
        FieldExpression cronField;
        // Two or more weekdays become a list and exactly one becomes a single value. An empty
        // list makes get(0) throw IndexOutOfBoundsException.
        if (this.weekdays.size() > 1) {
            // Each weekday becomes its own on(...) expression, and and(...) joins them into a
            // comma list in the order of the weekdays list.
            List<FieldExpression> days = new ArrayList<>();
            for (Object day : this.weekdays) {
                days.add(FieldExpressionFactory.on((Integer) day));
            }
            cronField = FieldExpressionFactory.and(days);
        }
        else {
            // The cast unboxes the stored Integer, so a null element here throws
            // NullPointerException.
            cronField = FieldExpressionFactory.on((int) this.weekdays.get(0));
        }
        // The fields are given out of order, but the result follows the definition's order:
        // seconds, minutes, hours, day of month, month, day of week. For example, second 0, minute
        // 30, hour 4 and weekdays [1, 5] give "0 30 4 ? * 1,5", with month always *.
        return CronBuilder.cron(this.cronDefinition)
                .withDoW(cronField)
                .withMonth(FieldExpressionFactory.always())
                .withDoM(FieldExpressionFactory.questionMark())
                .withHour(FieldExpressionFactory.on(this.hour))
                .withMinute(FieldExpressionFactory.on(this.minute))
                .withSecond(FieldExpressionFactory.on(this.second))
                .instance().asString();
    }

    /**
     * The number the cron's day-of-week field uses for the weekday: its ISO number (Monday 1)
     * mapped to the definition's numbering, with Sunday's 0 made 7 as the weekdays list holds it.
     */
    public final int cronDay(TimeWeekday weekday) {
        // A weekday the map lacks gives null here, and getValue below then throws
        // NullPointerException.
        DayOfWeek dayOfWeek = (DayOfWeek) this.weekdayMap.get(weekday);
        return (Integer) new MappingFunction(6).apply(ConstantsMapper.weekDayMapping(ConstantsMapper.JAVA8,
                ((DayOfWeekFieldDefinition) this.cronDefinition.getFieldDefinition(CronFieldName.DAY_OF_WEEK)).getMondayDoWValue(),
                dayOfWeek.getValue()));
    }

    /**
     * Writes the cron string of the current values into the page's schedule settings, which the
     * page's "done" sends to the gateway. Without settings there is nothing to write into.
     */
    public final void storeSchedule() {
        // A target of any other type throws ClassCastException.
        RebootSchedulePage page = (RebootSchedulePage) this.pageContext.target;
        com.google.android.gms.internal.measurement.H1_2 settings = page.schedule != null ? page.schedule.appSettings : null;
        if (settings != null) {
            // The string is rebuilt from the current fields on each call, so later field changes
            // are not stored until this runs again.
            settings.i = toCronString();
        }
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RebootScheduleItem)) {
            return false;
        }
        final RebootScheduleItem t = (RebootScheduleItem)o;
        // Only the schedule values count; pageContext and the definition and map are ignored.
        // Weekdays compare in order, so [1, 5] and [5, 1] are unequal.
        return this.second == t.second && this.minute == t.minute && this.hour == t.hour && Objects.equals(this.weekdays, t.weekdays);
    }

    @Override
    public final int hashCode() {
        // Every instance hashes the same fixed string, so all share one hash code. This agrees
        // with equals, but hash containers then tell items apart by equals alone.
        return Objects.hash("RebootScheduleItemId");
    }
}
