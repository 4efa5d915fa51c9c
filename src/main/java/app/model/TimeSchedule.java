/*
 * Holds one weekday's day window and two timeouts, with defaults that depend on the day. It
 * converts to JSON and compares by value.
 */
package app.model;



import app.log.DeviceLog;
import org.json.JSONException;
import org.json.JSONObject;

public final class TimeSchedule {
    public TimeWeekday weekday;
    public int dayStart;
    public int dayEnd;
    public int dayTimeout;
    public int nightTimeout;

    /**
     * Saturday and Sunday default to a day window of 9 to 16 and other days to 7 to 18. dayTimeout
     * starts at 120 and nightTimeout at 30.
     */
    public TimeSchedule(TimeWeekday timeWeekday) {
        this.weekday = timeWeekday;
        if (timeWeekday == TimeWeekday.TimeWeekdaySat || timeWeekday == TimeWeekday.TimeWeekdaySun) {
            this.dayStart = 9;
            this.dayEnd = 16;
        } else {
            this.dayStart = 7;
            this.dayEnd = 18;
        }
        this.dayTimeout = 120;
        this.nightTimeout = 30;
    }

    public JSONObject toJson() {
        TimeWeekday timeWeekday;
        JSONObject jSONObject = new JSONObject();
        try {
            timeWeekday = this.weekday;
            // The weekday is written as its bitmask, not its ordinal.
            jSONObject.put("weekday", timeWeekday.bitmask);
            jSONObject.put("dayStart", this.dayStart);
            jSONObject.put("dayEnd", this.dayEnd);
            jSONObject.put("dayTimeout", this.dayTimeout);
            jSONObject.put("nightTimeout", this.nightTimeout);
        }
        catch (JSONException jSONException) {
            DeviceLog.error(this + " export: " + jSONException, jSONException);
        }
        return jSONObject;
    }

    /**
     * Two schedules are equal when all five fields match. For any other type, the method falls
     * back to Object.equals.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof TimeSchedule) {
            TimeSchedule other = (TimeSchedule)object;
            return this.weekday == other.weekday && this.dayStart == other.dayStart && this.dayEnd == other.dayEnd && this.dayTimeout == other.dayTimeout && this.nightTimeout == other.nightTimeout;
        }
        return super.equals(object);
    }
}
