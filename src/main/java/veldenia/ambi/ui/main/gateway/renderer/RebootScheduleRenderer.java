/*
 * Shows a reboot schedule row made of a TimePicker for hour and minute and a row of weekday badges
 * built in code. createView checks that both views exist and stores them in binding. bind rebuilds
 * the badges for the item in the locale's week order, then loads the item's time into the picker.
 * Each badge and the picker get listeners built around the item, and createDayButton marks days
 * the item already schedules.
 */
package veldenia.ambi.ui.main.gateway.renderer;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.check.ViewFinder;
import app.model.DateTimeSchedule;
import app.model.TimeWeekday;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.ui.listeners.SliderTapListener;
import app.ui.listeners.TimeChangedListener;

import veldenia.ambi.R;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.gateway.items.RebootScheduleItem;
import veldenia.ambi.util.UiUtils;

import com.google.android.gms.internal.measurement.P1_2;

import java.util.Calendar;
import java.util.Locale;

public class RebootScheduleRenderer extends Renderer<RebootScheduleItem> {

    /**
     * Set by createView; bind reads the picker and the day row back from it.
     */
    public P1_2 binding;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.view_reboot_schedule_item, parent, false);
        int id = 2131297735;
        TimePicker picker = (TimePicker) ViewFinder.findChildView(root, 2131297735);
        if (picker != null) {
            id = 2131297881;
            LinearLayout daysLayout = (LinearLayout) ViewFinder.findChildView(root, 2131297881);
            if (daysLayout != null) {
                ConstraintLayout layout = (ConstraintLayout) root;
                // Stores the root, picker and day row together so bind can reach them without new
                // lookups.
                binding = new P1_2(layout, picker, daysLayout, 10);
                return layout;
            }
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void bind(ViewHolder viewHolder, Object object) {
        RebootScheduleItem item = (RebootScheduleItem) object;
        var context = viewHolder.itemView.getContext();
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Shift the day buttons by one when the locale's week starts on Monday
        int offset = calendar.getFirstDayOfWeek() == Calendar.MONDAY ? 1 : 0;
        ((LinearLayout) binding.r).removeAllViews();
        // The day row was emptied first because a recycled view may still hold badges from another
        // item.
        TimeWeekday[] weekdays = TimeWeekday.values();
        // With seven values and offset 1, positions show values 1 to 6 and then value 0; with
        // offset 0 they appear in declaration order.
        for (int i=0 ; i<weekdays.length ; i++) {
            boolean lastIndex = i == weekdays.length - 1;
            // On the last pass with an offset, value 0 is added instead, and the loop stops;
            // without this, i + offset would equal the array length and throw
            // ArrayIndexOutOfBoundsException.
            if (lastIndex && offset > 0) {
                ((LinearLayout) binding.r).addView(createDayButton(context, item, weekdays[0]));
                break;
            }
            ((LinearLayout) binding.r).addView(createDayButton(context, item, weekdays[i + offset]));
        }
        // The old listener is removed before hour and minute are set, so these programmatic
        // changes do not reach a listener built for an earlier item.
        boolean is24h = DateFormat.is24HourFormat(viewHolder.itemView.getContext());
        ((TimePicker) binding.q).setOnTimeChangedListener(null);
        ((TimePicker) binding.q).setIs24HourView(is24h);
        ((TimePicker) binding.q).setCurrentHour(item.hour);
        ((TimePicker) binding.q).setCurrentMinute(item.minute);
        ((TimePicker) binding.q).setOnTimeChangedListener(new TimeChangedListener(item));
    }

    /**
     * Builds a square badge 38dp on each side with 4dp padding and margins; at density 2.0 this is
     * 76 px with 8 px padding and margins.
     */
    public final TextView createDayButton(Context context, RebootScheduleItem item, TimeWeekday weekday) {
        TextView textView = new TextView(context);
        int size = Math.round(context.getResources().getDisplayMetrics().density * 38.0F);
        textView.setMinHeight(size);
        textView.setMaxHeight(size);
        textView.setMinWidth(size);
        textView.setMaxWidth(size);
        textView.setTextColor(context.getResources().getColor(R.color.white, null));
        textView.setBackground(UiUtils.loadDrawable(context.getResources(), R.drawable.slider_badge));
        textView.setGravity(17);
        int padding = Math.round(context.getResources().getDisplayMetrics().density * 4.0F);
        textView.setPadding(padding, padding, padding, padding);
        // A null or empty name is shown as empty text.
        String dayName = DateTimeSchedule.shortWeekdayName(weekday);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        textView.setText(TextUtils.isEmpty(dayName) ? "" : dayName);
        // The weekday is kept as the view's tag, so it can be read back from the badge.
        textView.setTag(weekday);
        // Each badge gets weight 1, so the badges share the row's space evenly, limited by the
        // 38dp size set above.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
        int margin = Math.round(context.getResources().getDisplayMetrics().density * 4.0F);
        lParams.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(lParams);
        // Every weekday needs an entry in weekdayMap; a missing one throws NullPointerException.
        // Days already selected in the schedule get the active badge
        if (item.weekdays.contains(item.cronDay(weekday))) {
            // The active drawable replaces the default badge background set earlier.
            textView.setBackground(UiUtils.loadDrawable(context.getResources(), R.drawable.slider_badge_active));
        }
        // Each badge gets its own listener, built with this renderer, the badge, the item and the
        // context.
        textView.setOnClickListener(new SliderTapListener(this, textView, item, context, 0));
        return textView;
    }

}
