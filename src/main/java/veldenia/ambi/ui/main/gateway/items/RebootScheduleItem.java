package veldenia.ambi.ui.main.gateway.items;

import app.actions.MappingFunction;

import app.log.IntKeyExtractor;

import veldenia.ambi.pages.CallbackAdapter2;
import veldenia.ambi.pages.MultiHolder;

import app.core.DelegatingHolder;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.model.TimeWeekday;
import app.model.KeyStore;
import app.model.MultiStateListener;

import app.check.CronValues;
import app.check.Preconditions;
import app.check.ListItem;

import definition.CronDefinition;

import fields.CronField;
import fields.CronFieldParserBuilder;

import app.cron.CronList;
import cron.FieldExpression;
import app.cron.SpecialDayField;
import app.cron.Always;
import app.cron.QuestionMark;
import app.cron.DayOfWeek;

import values.DayValue;
import values.SpecialChar;

import expressions.CronExpression;

import constraints.CronFieldExpression;

import names.CronFieldName;

import errors.ErrorLog;

/**
 * List item holding a reboot schedule as second, minute, hour and a list of weekday numbers. It is
 * parsed from a cron string and written back to one.
 */
public class RebootScheduleItem extends ListItem {
    public final Map weekdayMap;
    public final CronDefinition cronDefinition;

    public final CallbackAdapter2 pageContext;

    /**
     * These fields are public and mutable. They are set from the parsed cron and read again by
     * toCronString, so changes made before formatting show up in its output.
     */
    public int second;
    public int minute;
    public int hour;
    /**
     * Weekday numbers keep the order they have in the cron day-of-week field. toCronString casts
     * each one to Integer and needs at least one entry.
     */
    public final List weekdays;

    /**
     * Builds a definition with second, minute, hour, day-of-month, month and day-of-week fields,
     * then parses userid against it. Any error thrown by parseCron propagates, so no item is
     * created.
     */
    public RebootScheduleItem(final String userid, CallbackAdapter2 pageContext) {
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
        // Collectors.toMap throws on a duplicate key, and the seven keys here are distinct.
        this.weekdayMap = Stream.of(array).collect(Collectors.toMap(new MappingFunction(3), new MappingFunction(4)));

        // Collects the field definitions added by each block below and is handed to the
        // day-of-week builder.
        MultiStateListener cronFields = new MultiStateListener(6);
        // Second
        CronFieldName secondFieldName = CronFieldName.SECOND;
        final KeyStore keyStore = new KeyStore();
        Integer max1 = keyStore.revision;
        // The switch sets defaults by ordinal, but the bounds written after it always win. Only an
        // owner map stored by the switch survives. Every field block below follows the same
        // pattern.
        switch (secondFieldName.ordinal()) {
            case 1:
            case 0:
                max1 = 59;
                keyStore.revision = max1;
                break;
            case 2:
                max1 = 23;
                keyStore.revision = max1;
                break;
            case 3:
                max1 = 31;
                keyStore.nextKeyId = 1;
                keyStore.revision = max1;
                break;
            case 4:
                final HashMap hashMap = new HashMap();

                ErrorLog.putPair(1, hashMap, "JAN", 2, "FEB");
                ErrorLog.putPair(3, hashMap, "MAR", 4, "APR");
                ErrorLog.putPair(5, hashMap, "MAY", 6, "JUN");
                ErrorLog.putPair(7, hashMap, "JUL", 8, "AUG");
                ErrorLog.putPair(9, hashMap, "SEP", 10, "OCT");
                ErrorLog.putPair(11, hashMap, "NOV", 12, "DEC");

                keyStore.owner = hashMap;
                Integer min = 1;
                keyStore.nextKeyId = min;
                max1 = 12;
                keyStore.revision = max1;
                break;
            case 5:
                final HashMap hashMap2 = new HashMap();

                ErrorLog.putPair(1, hashMap2, "MON", 2, "TUE");
                ErrorLog.putPair(3, hashMap2, "WED", 4, "THU");
                ErrorLog.putPair(5, hashMap2, "FRI", 6, "SAT");
                hashMap2.put("SUN", 7);

                keyStore.owner = hashMap2;
                max1 = 6;
                keyStore.revision = max1;
                break;
            case 6:
                break;
            case 7:
                max1 = 366;
                keyStore.nextKeyId = 1;
                keyStore.revision = max1;
                break;
        }
        // Seconds run 0 to 59. revision serves as the upper bound and nextKeyId as the lower, as
        // the shift loop further down reads them.
        keyStore.nextKeyId = 0;
        max1 = 59;
        keyStore.revision = max1;
        keyStore.changed = true;
        CronFieldExpression secondFieldExpression = keyStore.toSnapshot();
        cronFields.addDefinition(new CronField(secondFieldName, secondFieldExpression, false));

        // Minute
        CronFieldName minuteFieldName = CronFieldName.MINUTE;
        final KeyStore keyStore2 = new KeyStore();
        Integer max2 = keyStore2.revision;
        switch (minuteFieldName.ordinal()) {
            case 1:
            case 0:
                max2 = 59;
                keyStore2.revision = max2;
                break;
            case 2:
                max2 = 23;
                keyStore2.revision = max2;
                break;
            case 3:
                max2 = 31;
                keyStore2.nextKeyId = 1;
                keyStore2.revision = max2;
                break;
            case 4:
                final HashMap hashMap3 = new HashMap();

                ErrorLog.putPair(1, hashMap3, "JAN", 2, "FEB");
                ErrorLog.putPair(3, hashMap3, "MAR", 4, "APR");
                ErrorLog.putPair(5, hashMap3, "MAY", 6, "JUN");
                ErrorLog.putPair(7, hashMap3, "JUL", 8, "AUG");
                ErrorLog.putPair(9, hashMap3, "SEP", 10, "OCT");
                ErrorLog.putPair(11, hashMap3, "NOV", 12, "DEC");

                keyStore2.owner = hashMap3;
                keyStore2.nextKeyId = 1;
                max2 = 12;
                keyStore2.revision = max2;
                break;
            case 5:
                final HashMap hashMap4 = new HashMap();

                ErrorLog.putPair(1, hashMap4, "MON", 2, "TUE");
                ErrorLog.putPair(3, hashMap4, "WED", 4, "THU");
                ErrorLog.putPair(5, hashMap4, "FRI", 6, "SAT");
                hashMap4.put("SUN", 7);

                keyStore2.owner = hashMap4;
                max2 = 6;
                keyStore2.revision = max2;
                break;
            case 6:
                break;
            case 7:
                max2 = 366;
                keyStore2.nextKeyId = 1;
                keyStore2.revision = max2;
                break;
        }
        // Minutes run 0 to 59.
        keyStore2.nextKeyId = 0;
        max2 = 59;
        keyStore2.revision = max2;
        keyStore2.changed = true;
        CronFieldExpression minuteFieldExpression = keyStore2.toSnapshot();
        cronFields.addDefinition(new CronField(minuteFieldName, minuteFieldExpression, false));

        // Hour
        CronFieldName hourFieldName = CronFieldName.HOUR;
        final KeyStore keyStore3 = new KeyStore();
        Integer max3 = keyStore3.revision;
        switch (hourFieldName.ordinal()) {
            case 1:
            case 0:
                max3 = 59;
                keyStore3.revision = max3;
                break;
            case 2:
                max3 = 23;
                keyStore3.revision = max3;
                break;
            case 3:
                max3 = 31;
                keyStore3.nextKeyId = 1;
                keyStore3.revision = max3;
                break;
            case 4:
                final HashMap hashMap5 = new HashMap();

                ErrorLog.putPair(1, hashMap5, "JAN", 2, "FEB");
                ErrorLog.putPair(3, hashMap5, "MAR", 4, "APR");
                ErrorLog.putPair(5, hashMap5, "MAY", 6, "JUN");
                ErrorLog.putPair(7, hashMap5, "JUL", 8, "AUG");
                ErrorLog.putPair(9, hashMap5, "SEP", 10, "OCT");
                ErrorLog.putPair(11, hashMap5, "NOV", 12, "DEC");

                keyStore3.owner = hashMap5;
                keyStore3.nextKeyId = 1;
                max3 = 12;
                keyStore3.revision = max3;
                break;
            case 5:
                final HashMap hashMap6 = new HashMap();

                ErrorLog.putPair(1, hashMap6, "MON", 2, "TUE");
                ErrorLog.putPair(3, hashMap6, "WED", 4, "THU");
                ErrorLog.putPair(5, hashMap6, "FRI", 6, "SAT");
                hashMap6.put("SUN", 7);

                keyStore3.owner = hashMap6;
                max3 = 6;
                keyStore3.revision = max3;
                break;
            case 6:
                break;
            case 7:
                max3 = 366;
                keyStore3.nextKeyId = 1;
                keyStore3.revision = max3;
                break;
        }
        // Hours run 0 to 23.
        keyStore3.nextKeyId = 0;
        max3 = 23;
        keyStore3.revision = max3;
        keyStore3.changed = true;
        CronFieldExpression hourFieldExpression = keyStore3.toSnapshot();
        cronFields.addDefinition(new CronField(hourFieldName, hourFieldExpression, false));


        // Day of Month
        CronFieldName dayOfMonthFieldName = CronFieldName.DAY_OF_MONTH;
        final KeyStore keyStore4 = new KeyStore();
        Integer max4 = keyStore4.revision;
        switch (dayOfMonthFieldName.ordinal()) {
            case 1:
            case 0:
                max4 = 59;
                keyStore4.revision = max4;
                break;
            case 2:
                max4 = 23;
                keyStore4.revision = max4;
                break;
            case 3:
                max4 = 31;
                keyStore4.nextKeyId = 1;
                keyStore4.revision = max4;
                break;
            case 4:
                final HashMap hashMap7 = new HashMap();

                ErrorLog.putPair(1, hashMap7, "JAN", 2, "FEB");
                ErrorLog.putPair(3, hashMap7, "MAR", 4, "APR");
                ErrorLog.putPair(5, hashMap7, "MAY", 6, "JUN");
                ErrorLog.putPair(7, hashMap7, "JUL", 8, "AUG");
                ErrorLog.putPair(9, hashMap7, "SEP", 10, "OCT");
                ErrorLog.putPair(11, hashMap7, "NOV", 12, "DEC");

                keyStore4.owner = hashMap7;
                max4 = 1;
                keyStore4.nextKeyId = max4;
                max4 = 12;
                keyStore4.revision = max4;
                break;
            case 5:
                final HashMap hashMap8 = new HashMap();

                ErrorLog.putPair(1, hashMap8, "MON", 2, "TUE");
                ErrorLog.putPair(3, hashMap8, "WED", 4, "THU");
                ErrorLog.putPair(5, hashMap8, "FRI", 6, "SAT");
                hashMap8.put("SUN", 7);

                keyStore4.owner = hashMap8;
                max4 = 6;
                keyStore4.revision = max4;
                break;
            case 6:
                break;
            case 7:
                max4 = 366;
                keyStore4.nextKeyId = 1;
                keyStore4.revision = max4;
                break;
        }
        // Day of month runs 1 to 31 and also accepts ?, which toCronString always writes into this
        // field.
        keyStore4.nextKeyId = 1;
        max4 = 31;
        keyStore4.revision = max4;
        ((HashSet)keyStore4.types).add(SpecialChar.QUESTION_MARK);
        CronFieldExpression dayOfMonthFieldExpression = keyStore4.toSnapshot();
        cronFields.addDefinition(new CronField(dayOfMonthFieldName, dayOfMonthFieldExpression, false));

        // Month
        CronFieldName monthFieldName = CronFieldName.MONTH;
        final KeyStore keyStore5 = new KeyStore();
        Integer max5 = keyStore5.revision;
        switch (monthFieldName.ordinal()) {
            case 1:
            case 0:
                max5 = 59;
                keyStore5.revision = max5;
                break;
            case 2:
                max5 = 23;
                keyStore5.revision = max5;
                break;
            case 3:
                max5 = 31;
                keyStore5.nextKeyId = 1;
                keyStore5.revision = max5;
                break;
            case 4:
                final HashMap hashMap9 = new HashMap();

                ErrorLog.putPair(1, hashMap9, "JAN", 2, "FEB");
                ErrorLog.putPair(3, hashMap9, "MAR", 4, "APR");
                ErrorLog.putPair(5, hashMap9, "MAY", 6, "JUN");
                ErrorLog.putPair(7, hashMap9, "JUL", 8, "AUG");
                ErrorLog.putPair(9, hashMap9, "SEP", 10, "OCT");
                ErrorLog.putPair(11, hashMap9, "NOV", 12, "DEC");

                keyStore5.owner = hashMap9;
                max5 = 1;
                keyStore5.nextKeyId = max5;
                max5 = 12;
                keyStore5.revision = max5;
                break;
            case 5:
                final HashMap hashMap10 = new HashMap();

                ErrorLog.putPair(1, hashMap10, "MON", 2, "TUE");
                ErrorLog.putPair(3, hashMap10, "WED", 4, "THU");
                ErrorLog.putPair(5, hashMap10, "FRI", 6, "SAT");
                hashMap10.put("SUN", 7);

                keyStore5.owner = hashMap10;
                max5 = 6;
                keyStore5.revision = max5;
                break;
            case 6:
                break;
            case 7:
                max5 = 366;
                keyStore5.nextKeyId = 1;
                keyStore5.revision = max5;
                break;
        }
        // Months run 1 to 12. Only the bounds are overwritten, so any owner map the switch stored
        // for this ordinal is kept.
        keyStore5.nextKeyId = 1;
        max5 = 12;
        keyStore5.revision = max5;
        CronFieldExpression monthFieldExpression = keyStore5.toSnapshot();
        cronFields.addDefinition(new CronField(monthFieldName, monthFieldExpression, false));


        //DayOfWeek
        CronFieldName dayOfWeekFieldName = CronFieldName.DAY_OF_WEEK;


        CronFieldParserBuilder cronFieldParserBuilder = new CronFieldParserBuilder();
        Preconditions.checkNotNull(cronFields, "ParserBuilder must not be null");
        cronFieldParserBuilder.listener = cronFields;
        cronFieldParserBuilder.fieldName = dayOfWeekFieldName;

        final KeyStore keyStore6 = new KeyStore();
        Integer max6 = keyStore6.revision;
        switch (dayOfWeekFieldName.ordinal()) {
            case 0:
            case 1:
                max6 = 59;
                keyStore6.revision = max6;
                break;
            case 2:
                max6 = 23;
                keyStore6.revision = max6;
                break;
            case 3:
                max6 = 31;
                keyStore6.nextKeyId = 1;
                keyStore6.revision = max6;
                break;
            case 4:
                final HashMap hashMap11 = new HashMap();

                ErrorLog.putPair(1, hashMap11, "JAN", 2, "FEB");
                ErrorLog.putPair(3, hashMap11, "MAR", 4, "APR");
                ErrorLog.putPair(5, hashMap11, "MAY", 6, "JUN");
                ErrorLog.putPair(7, hashMap11, "JUL", 8, "AUG");
                ErrorLog.putPair(9, hashMap11, "SEP", 10, "OCT");
                ErrorLog.putPair(11, hashMap11, "NOV", 12, "DEC");

                keyStore6.owner = hashMap11;
                max6 = 1;
                keyStore6.nextKeyId = max6;
                max6 = 12;
                keyStore6.revision = max6;
                break;
            case 5:
                final HashMap hashMap12 = new HashMap();

                ErrorLog.putPair(1, hashMap12, "MON", 2, "TUE");
                ErrorLog.putPair(3, hashMap12, "WED", 4, "THU");
                ErrorLog.putPair(5, hashMap12, "FRI", 6, "SAT");
                hashMap12.put("SUN", 7);

                keyStore6.owner = hashMap12;
                max6 = 6;
                keyStore6.revision = max6;
                break;
            case 6:
                break;
            case 7:
                max6 = 366;
                keyStore6.nextKeyId = 1;
                keyStore6.revision = max6;
                break;
        }
        cronFieldParserBuilder.keyStore = keyStore6;

        final int offset = 1;
        cronFieldParserBuilder.offset = offset;

        Preconditions.checkArgument("CronFieldName must be DAY_OF_WEEK", dayOfWeekFieldName.equals(CronFieldName.DAY_OF_WEEK));

        cronFieldParserBuilder.withRange(0, 7);

        // shift the mapped values by the offset difference
        final int offsetDifference = 1 - cronFieldParserBuilder.offset;
        final KeyStore keyStore8 = (KeyStore) cronFieldParserBuilder.keyStore;
        // owner must be a non-null HashMap here, or the size check throws. offset was just set to
        // 1, so offsetDifference is 1 - 1 = 0 and the loop runs only when the upper bound is below
        // the number of names.
        if (offsetDifference > 0 || keyStore8.revision < ((HashMap) keyStore8.owner).size()) {
            int max8;
            int min8;
            // put on an existing key only replaces its value and is not a structural change.
            // Writing while iterating the entry set therefore does not throw
            // ConcurrentModificationException.
            for (Map.Entry integerEntry : ((HashMap<Object, Integer>) keyStore8.owner).entrySet()) {
                int value = (Integer) integerEntry.getValue() + offsetDifference;

                max8 = keyStore8.revision;
                // A value above the upper bound is reduced by the number of names, and one below
                // the lower bound gets min - max added. Example: with 7 names and bounds 0 to 6,
                // SUN = 7 is above 6 and becomes 7 - 7 = 0.
                if (value > max8) {
                    value -= ((HashMap) keyStore8.owner).size();

                } else {
                    min8 = keyStore8.nextKeyId;
                    if (value < min8) {
                        value += min8 - max8;
                    }
                }
                ((HashMap)keyStore8.owner).put(integerEntry.getKey(), value);
            }
        }


        // offset back to 1
        cronFieldParserBuilder.offset = 1;

        // map 7 to 0
        ((HashMap)((KeyStore)cronFieldParserBuilder.keyStore).entries).put(7,0);

        // add special characters # and ?
        ((HashSet) ((KeyStore)cronFieldParserBuilder.keyStore).types).add(SpecialChar.HASH);
        ((HashSet) ((KeyStore)cronFieldParserBuilder.keyStore).types).add(SpecialChar.QUESTION_MARK);

        // build the cron definition
        MultiStateListener ms = cronFieldParserBuilder.build();
        // Fields and sets are copied into new collections so the definition does not share the
        // builder's instances.
        HashSet cronFields2 = new HashSet();
        cronFields2.addAll((HashSet) ms.owner);
        Collection fields = ((EnumMap) ms.target).values();
        List sortedCronFields = new ArrayList(fields);

        sortedCronFields.sort(Comparator.comparingInt(new IntKeyExtractor(3)));
        HashSet strings = (HashSet) ms.extra;
        cronDefinition = new CronDefinition(sortedCronFields, cronFields2, strings, false);


        this.pageContext = pageContext;

        DelegatingHolder delegatingHolder = new DelegatingHolder(cronDefinition);

        final CronExpression cron = delegatingHolder.parseCron(userid);
        // Integer.parseInt accepts only a single number, so *, ranges, steps or lists in these
        // fields throw NumberFormatException.
        this.second = Integer.parseInt(cron.fieldFor(CronFieldName.SECOND).field.asString());
        this.minute = Integer.parseInt(cron.fieldFor(CronFieldName.MINUTE).field.asString());
        this.hour = Integer.parseInt(cron.fieldFor(CronFieldName.HOUR).field.asString());
        // Splitting on commas turns 1,3,5 into three entries and a single value into one.
        // toCronString later reads the mapped results back as Integer.
        this.weekdays = Arrays.stream(cron.fieldFor(CronFieldName.DAY_OF_WEEK).field.asString().split(",")).map(new MappingFunction(5)).map(new MappingFunction(6)).collect(Collectors.toList());
    }

    /**
     * Rebuilds a cron string from the current field values. Day of month is always ? and month
     * always Always.INSTANCE. Only the day-of-week field changes shape with the number of
     * weekdays.
     */
    public final String toCronString() {
        final MultiHolder multiHolder = new MultiHolder(this.cronDefinition);
        FieldExpression cronField;
        // Two or more weekdays become a CronList and exactly one becomes a single value. An empty
        // list makes get(0) throw IndexOutOfBoundsException.
        if (this.weekdays.size() > 1) {
            cronField = new CronList();
            final Iterator iterator = this.weekdays.iterator();
            while (iterator.hasNext()) {
                final SpecialDayField dayExpression = CronValues.forValue((Integer)iterator.next());
                CronList cronList = (CronList) cronField;
                cronList.expressions.add(dayExpression);
            }
        }
        else {
            cronField = new SpecialDayField(new DayValue((int)this.weekdays.get(0)));
        }
        multiHolder.addField(CronFieldName.DAY_OF_WEEK, cronField);

        final Always instance2 = Always.INSTANCE;
        multiHolder.addField(CronFieldName.MONTH, instance2);

        final QuestionMark instance3 = QuestionMark.INSTANCE;
        multiHolder.addField(CronFieldName.DAY_OF_MONTH, instance3);

        final SpecialDayField hourExpression = CronValues.forValue(this.hour);
        multiHolder.addField(CronFieldName.HOUR, hourExpression);

        final SpecialDayField minuteExpression = CronValues.forValue(this.minute);
        multiHolder.addField(CronFieldName.MINUTE, minuteExpression);

        final SpecialDayField secondExpression = CronValues.forValue(this.second);
        multiHolder.addField(CronFieldName.SECOND, secondExpression);

        return multiHolder.build().asString();
    }

    /**
     * Compares only the schedule values and ignores pageContext, cronDefinition and weekdayMap.
     * Weekday order matters, because List.equals is positional.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RebootScheduleItem)) {
            return false;
        }
        final RebootScheduleItem t = (RebootScheduleItem)o;
        return this.second == t.second && this.minute == t.minute && this.hour == t.hour && Objects.equals(this.weekdays, t.weekdays);
    }

    /**
     * A constant hash agrees with equals for any field values. Items also stay findable in hash
     * collections after their public fields change.
     */
    @Override
    public final int hashCode() {
        return Objects.hash("RebootScheduleItemId");
    }
}
