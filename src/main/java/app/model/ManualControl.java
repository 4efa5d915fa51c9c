/*
 * Holds manual-control settings: flags, durations, a behaviour and seven per-weekday TimeSchedule
 * entries from Monday to Sunday. toJson writes the settings and the schedules in list order, and
 * equals compares every field together with the schedule lists.
 */
package app.model;


import app.log.DeviceLog;
import java.util.ArrayList;
import java.util.Iterator;

import veldenia.ambi.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ManualControl {
    public boolean activateTimersAfterStartup;
    public ManualControlBehaviour behaviour;
    public int dimDuration;
    public boolean enabled;
    public int fadeout;
    public int startupDuration;
    public int tapDuration;
    public boolean useLastLevels;
    /**
     * Filled by the constructor with seven schedules in Monday-to-Sunday order, which toJson
     * keeps.
     */
    public final ArrayList weekdays;

    public ManualControl() {
        TimeWeekday timeWeekday = TimeWeekday.TimeWeekdayMon;
        TimeWeekday timeWeekday2 = TimeWeekday.TimeWeekdaySun;
        // Defaults are: last levels on, disabled, fadeout 10, startup and tap 100, dim 500,
        // behaviour TimeoutAlways, and timers after startup off.
        this.useLastLevels = true;
        this.enabled = false;
        this.fadeout = 10;
        this.startupDuration = 100;
        this.tapDuration = 100;
        this.dimDuration = 500;
        this.behaviour = ManualControlBehaviour.ManualControlBehaviourTimeoutAlways;
        ArrayList arrayList = new ArrayList();
        this.weekdays = arrayList;
        arrayList.add(new TimeSchedule(timeWeekday));
        arrayList.add(new TimeSchedule(TimeWeekday.TimeWeekdayTue));
        arrayList.add(new TimeSchedule(TimeWeekday.TimeWeekdayWed));
        arrayList.add(new TimeSchedule(TimeWeekday.TimeWeekdayThu));
        arrayList.add(new TimeSchedule(TimeWeekday.TimeWeekdayFri));
        arrayList.add(new TimeSchedule(TimeWeekday.TimeWeekdaySat));
        arrayList.add(new TimeSchedule(timeWeekday2));
    }

    public final JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("useLastLevels", this.useLastLevels);
            jSONObject.put("enabled", this.enabled);
            jSONObject.put("activateTimersAfterStartup", this.activateTimersAfterStartup);
            jSONObject.put("startupDuration", this.startupDuration);
            jSONObject.put("tapDuration", this.tapDuration);
            jSONObject.put("dimDuration", this.dimDuration);
            // Stored as the enum ordinal, so reordering ManualControlBehaviour constants changes
            // the exported number.
            jSONObject.put("behaviour", this.behaviour.ordinal());
            jSONObject.put("fadeout", this.fadeout);
            JSONArray jSONArray = new JSONArray();
            Iterator<TimeSchedule> it = this.weekdays.iterator();
            while (it.hasNext()) {
                jSONArray.put(it.next().toJson());
            }
            jSONObject.put("weekdays", jSONArray);
        } catch (JSONException e) {
            // On failure the partly filled object is still returned with the keys written before
            // the error.
            DeviceLog.error(this + " export: " + e, e);
        }
        return jSONObject;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof ManualControl)) {
            // Any other type, null included, gets Object identity equality, which is false here.
            return super.equals(obj);
        }
        ManualControl manualControl = (ManualControl) obj;
        // The weekday lists are compared through UiUtils.equalLists with its flag set to true.
        if (this.useLastLevels != manualControl.useLastLevels || this.startupDuration != manualControl.startupDuration || this.tapDuration != manualControl.tapDuration || this.dimDuration != manualControl.dimDuration || this.behaviour != manualControl.behaviour || this.enabled != manualControl.enabled || this.activateTimersAfterStartup != manualControl.activateTimersAfterStartup || this.fadeout != manualControl.fadeout || !UiUtils.equalLists(this.weekdays, manualControl.weekdays, true)) {
            return false;
        }
        return true;
    }
}
