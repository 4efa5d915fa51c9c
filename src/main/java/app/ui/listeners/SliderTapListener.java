package app.ui.listeners;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.function.Function;

import app.model.TimeWeekday;
import veldenia.ambi.R;
import veldenia.ambi.pages.SliderController;
import veldenia.ambi.ui.main.control.renderer.SliderControlRenderer;
import veldenia.ambi.ui.main.gateway.items.RebootScheduleItem;
import veldenia.ambi.ui.main.gateway.renderer.RebootScheduleRenderer;
import veldenia.ambi.util.UiUtils;

/**
 * A tap on the value text of a slider row (kind 1): the controller asks for a typed value, with the
 * row's title, its current value and the unit hint, formatted by the row's formatter. A tap on a
 * weekday badge of a reboot schedule row (kind 0) takes the day in or out of the schedule.
 */
public final class SliderTapListener implements View.OnClickListener {
    public final int kind;
    public final SliderControlRenderer renderer;
    public final SliderController controller;
    public final String hint;
    public final Function formatter;
    public final TextView dayButton;
    public final RebootScheduleItem item;
    public final Context context;

    public SliderTapListener(SliderControlRenderer renderer, SliderController controller, String hint, Function formatter, int kind) {
        this.kind = kind;
        this.renderer = renderer;
        this.controller = controller;
        this.hint = hint;
        this.formatter = formatter;
        this.dayButton = null;
        this.item = null;
        this.context = null;
    }

    /** Kind 0: the weekday badge of a reboot schedule row; its tag is its TimeWeekday. */
    public SliderTapListener(RebootScheduleRenderer dayRenderer, TextView dayButton, RebootScheduleItem item, Context context, int kind) {
        this.kind = kind;
        this.renderer = null;
        this.controller = null;
        this.hint = null;
        this.formatter = null;
        this.dayButton = dayButton;
        this.item = item;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        if (this.kind == 0) {
            toggleDay();
            return;
        }
        if (this.controller == null) {
            return;
        }
        CharSequence title = ((TextView) this.renderer.binding.callback).getText();
        SeekBar seekBar = (SeekBar) this.renderer.binding.third;
        float value = seekBar.getMax() > 0 ? seekBar.getProgress() / (float) seekBar.getMax() : 0f;
        this.controller.animateTo(title, value, this.hint, this.formatter);
    }

    /**
     * A selected day leaves the schedule and another one joins it at the end. The last selected
     * day stays, since the cron string needs one. The badge shows the new state and the page's
     * schedule settings take the new cron string.
     */
    public final void toggleDay() {
        Integer day = this.item.cronDay((TimeWeekday) this.dayButton.getTag());
        boolean selected;
        if (this.item.weekdays.contains(day)) {
            if (this.item.weekdays.size() <= 1) {
                return;
            }
            this.item.weekdays.remove(day);
            selected = false;
        } else {
            this.item.weekdays.add(day);
            selected = true;
        }
        this.dayButton.setBackground(UiUtils.loadDrawable(this.context.getResources(), selected ? R.drawable.slider_badge_active : R.drawable.slider_badge));
        this.item.storeSchedule();
    }
}
