/*
 * Describes when something fires. The date part is either a set of weekday bits or a calendar
 * date, and the time part is either an hour and minute or a signed minute offset. fromJson and
 * toJson mirror each other and carry only the fields the chosen types use. toBits packs the same
 * data into one int, and describe and timeText turn it into localized text. Both type choices are
 * stored as enum ordinals, so reordering DateType or TimeType changes saved JSON and packed
 * values.
 */
package app.model;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.log.DeviceLog;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class DateTimeSchedule {
    /**
     * 127 has the low seven bits set. describe gives this mask its own resource string instead of
     * listing the days.
     */
    public static final int MAX_WEEKDAYS;
    public final Casa veldenia;
    public TimeType timeType;
    public DateType dateType;
    /**
     * Bit set tested against each TimeWeekday's bitmask. JSON reads and writes it only for the
     * weekday type, but toBits packs it for every type except DateTypeDate.
     */
    public int weekdays;
    /**
     * 0 means no year. describe then shows the date without a year, and toBits packs 0 instead of
     * the year minus 2000.
     */
    public int year;
    /**
     * One-based month; describe and timeText subtract one before handing it to Calendar.
     */
    public int month;
    public int day;
    public int hour;
    public int minute;
    /**
     * Signed offset in minutes, which timeText splits into hours and minutes. toBits keeps a sign
     * bit plus a 10-bit magnitude, so magnitudes above 1023 are capped.
     */
    public int offset;

    static {
        MAX_WEEKDAYS = 127;
    }

    /**
     * New schedules default to weekday bits with an hour-and-minute time. All numbers start at 0,
     * so the weekday set is empty.
     */
    public DateTimeSchedule(Casa casa) {
        this.veldenia = casa;
        this.dateType = DateType.DateTypeWeekdays;
        this.timeType = TimeType.TimeTypeHourMinute;
    }

    // Appends value (clamped to bcount bits) at bit position bitpack[1] of bitpack[0].
    public static void packBits(int value, int bcount, int[] bitpack) {
        // A value above the mask is capped, so 40 in 5 bits packs as 31. A negative value skips
        // the cap and keeps only its low bits, so -1 in 5 bits also packs as 31.
        int bitmask = (1 << bcount) - 1;
        if (value > bitmask) {
            value = bitmask;
        }
        // bitpack[0] is the int being built and bitpack[1] is the next free bit, so each field
        // lands above the previous one. Example: from [0, 0], packBits(1, 2) gives [1, 2], and
        // then packBits(5, 4) gives [21, 6].
        bitpack[0] = (value & bitmask) << bitpack[1] | bitpack[0];
        bitpack[1] = bitpack[1] + bcount;
    }

    /**
     * Weekday name arrays from DateFormatSymbols start at index 1 (Calendar.SUNDAY) and leave slot
     * 0 unused, so ordinal k maps to names[k + 1]. Any ordinal outside 0 to 6 yields ??.
     */
    public static String pickName(String[] names, TimeWeekday weekday) {
        int ord = weekday.ordinal();
        if (ord == 0) {
            return names[1];
        }
        if (ord == 1) {
            return names[2];
        }
        if (ord == 2) {
            return names[3];
        }
        if (ord == 3) {
            return names[4];
        }
        if (ord == 4) {
            return names[5];
        }
        if (ord == 5) {
            return names[6];
        }
        if (ord != 6) {
            return "??";
        }
        return names[7];
    }

    public static DateTimeSchedule fromJson(Casa casa, JSONObject jSONObject) {
        TimeType timetype;
        DateType datetype;
        // Null or empty JSON yields null. A missing or out-of-range type index keeps the
        // constructor default rather than failing, and absent numeric fields read as 0.
        if (jSONObject != null && jSONObject.length() != 0) {
            DateTimeSchedule dateTimeSchedule = new DateTimeSchedule(casa);
            int dateTypeInt = jSONObject.optInt("dateType", -1);
            DateType[] datetypes = DateType.VALUES;
            if (dateTypeInt >= 0 && dateTypeInt < datetypes.length) {
                datetype = datetypes[dateTypeInt];
            } else {
                datetype = null;
            }
            if (datetype != null) {
                dateTimeSchedule.dateType = datetype;
            }
            // The resolved type decides which date fields are read. Ordinal 0 reads weekdays,
            // ordinal 1 reads year, month and day, and DateTypeAfter reads none.
            int dateTypeOrd = dateTimeSchedule.dateType.ordinal();
            if (dateTypeOrd == 0) {
                dateTimeSchedule.weekdays = jSONObject.optInt("weekdays");
            } else if (dateTypeOrd == 1) {
                dateTimeSchedule.year = jSONObject.optInt("year");
                dateTimeSchedule.month = jSONObject.optInt("month");
                dateTimeSchedule.day = jSONObject.optInt("day");
            }
            int timeTypeInt = jSONObject.optInt("timeType", -1);
            TimeType[] timeTypes = TimeType.values;
            if (timeTypeInt >= 0 && timeTypeInt < timeTypes.length) {
                timetype = timeTypes[timeTypeInt];
            } else {
                timetype = null;
            }
            if (timetype != null) {
                dateTimeSchedule.timeType = timetype;
            }
            int timeTypeOrd = dateTimeSchedule.timeType.ordinal();
            if (timeTypeOrd == 0) {
                dateTimeSchedule.hour = jSONObject.optInt("hour");
                dateTimeSchedule.minute = jSONObject.optInt("minute");
            } else if (timeTypeOrd == 1 || timeTypeOrd == 2) {
                dateTimeSchedule.offset = jSONObject.optInt("offset");
            }
            return dateTimeSchedule;
        }
        return null;
    }

    public static String shortWeekdayName(TimeWeekday day) {
        // Uses the default locale's short names and keeps at most two characters, so a
        // three-letter name such as Mon becomes Mo.
        String weekdayName = pickName(DateFormatSymbols.getInstance().getShortWeekdays(), day);
        if (weekdayName.length() > 2) {
            weekdayName = weekdayName.substring(0, 2);
        }
        return weekdayName;
    }

    /**
     * The copy shares veldenia with the source; all other fields are plain values, so changing the
     * copy leaves the source alone.
     */
    public final DateTimeSchedule copy() {
        DateTimeSchedule dateTimeSchedule = new DateTimeSchedule(this.veldenia);
        dateTimeSchedule.dateType = this.dateType;
        dateTimeSchedule.weekdays = this.weekdays;
        dateTimeSchedule.year = this.year;
        dateTimeSchedule.month = this.month;
        dateTimeSchedule.day = this.day;
        dateTimeSchedule.timeType = this.timeType;
        dateTimeSchedule.hour = this.hour;
        dateTimeSchedule.minute = this.minute;
        dateTimeSchedule.offset = this.offset;
        return dateTimeSchedule;
    }

    public final String describe() {
        int shift;
        int separator;
        int dateTypeOrd = this.dateType.ordinal();
        String str = "";
        Casa casa = this.veldenia;
        // Only the weekday type and the calendar-date type produce text; DateTypeAfter returns the
        // empty string.
        if (dateTypeOrd != 0) {
            if (dateTypeOrd != 1) {
                return str;
            }
            Calendar cal = Calendar.getInstance();
            if (this.year == 0) {
                // Calendar field 2 is MONTH, which is zero-based, hence the minus one, and field 5
                // is DAY_OF_MONTH. The year stays at the current one but is hidden below.
                cal.set(2, this.month - 1);
                cal.set(5, this.day);
                // Style 3 is DateFormat.SHORT in the default locale.
                SimpleDateFormat dateformat = (SimpleDateFormat) DateFormat.getDateInstance(3);
                DeviceLog.info("date format: " + dateformat.toLocalizedPattern());
                // Every y in the short pattern becomes a literal dash. So a pattern such as M/d/yy
                // prints 3/14/-- for month 3, day 14.
                dateformat.applyPattern(dateformat.toLocalizedPattern().replace("y", "-"));
                return dateformat.format(cal.getTime());
            }
            cal.set(this.year, this.month - 1, this.day);
            return DateFormat.getDateInstance(3).format(cal.getTime());
        }
        int wd = this.weekdays;
        // The masks 0, MAX_WEEKDAYS, 62 and 65 each map to a fixed resource string. Any other mask
        // is spelled out day by day.
        if (wd == 0) {
            return UiUtils.getStringRes(casa, 2131822319);
        }
        int maxwd = MAX_WEEKDAYS;
        if (wd == maxwd) {
            return UiUtils.getStringRes(casa, 2131822318);
        }
        if (wd == 62) {
            return UiUtils.getStringRes(casa, 2131822321);
        }
        if (wd == 65) {
            return UiUtils.getStringRes(casa, 2131822320);
        }
        Calendar cal = Calendar.getInstance();
        // start the list on Monday where the week starts on Monday
        if (cal.getFirstDayOfWeek() == 2) {
            shift = 1;
        } else {
            shift = 0;
        }
        StringBuilder sBuilder = new StringBuilder();
        TimeWeekday[] weekdays = TimeWeekday.values();
        for (int k = 0; k < weekdays.length; k++) {
            int index;
            // Rotates the order by shift. With seven values and shift 1, k visits ordinals 1
            // through 6 and then wraps to 0, so the day at ordinal 0 is listed last.
            int shifted = k + shift;
            if (shifted < weekdays.length) {
                index = shifted;
            } else {
                index = 0;
            }
            TimeWeekday dw = weekdays[index];
            // Only days whose bit is set are added, separated by a comma and a space.
            if ((dw.bitmask & this.weekdays) != 0) {
                if (sBuilder.length() <= 0) {
                    separator = 0;
                } else {
                    separator = 1;
                }
                if (separator != 0) {
                     sBuilder.append(", ");
                }
                sBuilder.append(shortWeekdayName(dw));
            }
        }
        return sBuilder.toString();
    }

    public final JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        // Writes both ordinals, then only the fields the chosen types use, matching what fromJson
        // reads. On JSONException it logs and returns what was put so far.
        try {
            jSONObject.put("dateType", this.dateType.ordinal());
            jSONObject.put("timeType", this.timeType.ordinal());
            int dateTypeOrd = this.dateType.ordinal();
            if (dateTypeOrd == 0) {
                jSONObject.put("weekdays", this.weekdays);
            } else if (dateTypeOrd == 1) {
                jSONObject.put("year", this.year);
                jSONObject.put("month", this.month);
                jSONObject.put("day", this.day);
            }
            int timeTypeOrd = this.timeType.ordinal();
            if (timeTypeOrd == 0) {
                jSONObject.put("hour", this.hour);
                jSONObject.put("minute", this.minute);
            } else if (timeTypeOrd == 1 || timeTypeOrd == 2) {
                jSONObject.put("offset", this.offset);
            }
        } catch (JSONException e) {
            DeviceLog.error(this + " export " + e, e);
        }
        return jSONObject;
    }

    public final int toBits() {
        int[] bitpack = new int[2];
        // Layout from bit 0: 2 bits of date type, then either 8 bits of year minus 2000, 4 of
        // month and 5 of day, or 17 bits of weekdays for any other type. Next come 2 bits of time
        // type, then either 5 bits of hour and 6 of minute, or a sign bit and a 10-bit offset
        // magnitude. Both paths fill exactly 32 bits, so the last field can set the int's sign
        // bit.
        packBits(this.dateType.ordinal(), 2, bitpack);
        if (this.dateType == DateType.DateTypeDate) {
            if (this.year == 0) {
                packBits(0, 8, bitpack);
            } else {
                packBits(this.year - 2000, 8, bitpack);
            }
            packBits(this.month, 4, bitpack);
            packBits(this.day, 5, bitpack);
        } else {
            packBits(this.weekdays, 17, bitpack);
        }
        packBits(this.timeType.ordinal(), 2, bitpack);
        if (this.timeType == TimeType.TimeTypeHourMinute) {
            packBits(this.hour, 5, bitpack);
            packBits(this.minute, 6, bitpack);
        } else if (this.offset < 0) {
            packBits(1, 1, bitpack);
            packBits(-this.offset, 10, bitpack);
        } else {
            packBits(0, 1, bitpack);
            packBits(this.offset, 10, bitpack);
        }
        return bitpack[0];
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (!(obj instanceof DateTimeSchedule)) {
            return false;
        }
        DateTimeSchedule dateTimeSchedule = (DateTimeSchedule) obj;
        // veldenia is left out of equals and hashCode. Fields the chosen types do not use are
        // still compared, so two schedules that differ only in an unused field are unequal.
        if (this.dateType == dateTimeSchedule.dateType && this.timeType == dateTimeSchedule.timeType && this.year == dateTimeSchedule.year && this.month == dateTimeSchedule.month && this.day == dateTimeSchedule.day && this.weekdays == dateTimeSchedule.weekdays && this.hour == dateTimeSchedule.hour && this.minute == dateTimeSchedule.minute && this.offset == dateTimeSchedule.offset) {
            return true;
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return Objects.hash(this.dateType, this.timeType, this.year, this.month, this.day, this.weekdays, this.hour, this.minute, this.offset);
    }

    public final String timeText() {
        String formattedDate = "";
        int timeTypeOrd = this.timeType.ordinal();
        // An hour-and-minute time uses the default locale's short time format. For offsets,
        // ordinal 1 is shown with an up arrow and ordinal 2 with a down arrow; any other type
        // gives the empty string.
        if (timeTypeOrd != 0) {
            if (timeTypeOrd != 1) {
                if (timeTypeOrd == 2) {
                    Locale locale = Locale.US;
                    String str = this.offset < 0 ? "-" : "+";
                    // The offset is split into hours and two-digit minutes, so -75 gives ↓-1:15.
                    // Locale.US keeps the digits ASCII.
                    formattedDate = String.format(locale, "↓%s%d:%02d", new Object[]{str, Integer.valueOf(Math.abs(this.offset) / 60), Integer.valueOf(Math.abs(this.offset) % 60)});
                }
            } else {
                Locale locale = Locale.US;
                String str = this.offset < 0 ? "-" : "+";
                formattedDate = String.format(locale, "↑%s%d:%02d", new Object[]{str, Integer.valueOf(Math.abs(this.offset) / 60), Integer.valueOf(Math.abs(this.offset) % 60)});
            }
        } else {
            Calendar cal = Calendar.getInstance();
            // Only the time of day reaches the output, so the date fields just fill the calendar.
            cal.set(this.year, this.month - 1, this.day, this.hour, this.minute);
            formattedDate = DateFormat.getTimeInstance(3).format(cal.getTime());
        }
        return formattedDate;
    }

    @Override // java.lang.Object
    public final String toString() {
        int dateTypeOrd = this.dateType.ordinal();
        int timeTypeOrd = this.timeType.ordinal();
        // Debug form. The label m= appears twice, first for month and then for minute.
        StringBuilder m = new StringBuilder("Time(dt=");
        m.append(dateTypeOrd);
        m.append(", tt=");
        m.append(timeTypeOrd);
        m.append(", y=");
        m.append(this.year);
        m.append(", m=");
        m.append(this.month);
        m.append(", d=");
        m.append(this.day);
        m.append(", wd=");
        m.append(this.weekdays);
        m.append(", h=");
        m.append(this.hour);
        m.append(", m=");
        m.append(this.minute);
        m.append(", o=");
        m.append(this.offset);
        m.append(")");
        return m.toString();
    }
}
