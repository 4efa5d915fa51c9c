package app.ui.listeners;

import android.widget.TimePicker;

import veldenia.ambi.ui.main.gateway.items.RebootScheduleItem;

/**
 * The time picker of a reboot schedule row: the picked hour and minute become the schedule's time
 * and the page's schedule settings take the new cron string.
 */
public final class TimeChangedListener implements TimePicker.OnTimeChangedListener {
    public final RebootScheduleItem item;

    public TimeChangedListener(RebootScheduleItem item) {
        this.item = item;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        this.item.hour = hourOfDay;
        this.item.minute = minute;
        this.item.storeSchedule();
    }
}
