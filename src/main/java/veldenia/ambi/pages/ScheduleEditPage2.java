/*
 * Edits one weekday's schedule interval. createChildView wraps the layout in a ScrollView and
 * keeps its root, and onPrepareStart then fills the hour fields and wires the buttons. Typed hours
 * are parsed into the interval. The day and night buttons open a duration picker that reports to a
 * RetentionCallback. Save copies the interval's four values onto every weekday in intervals and
 * goes back.
 */
package veldenia.ambi.pages;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ScrollView;
import android.widget.TextView;

import app.log.DeviceLog;
import app.messaging.RetentionCallback;
import app.model.DateTimeSchedule;
import app.model.ManualControl;
import app.model.TimeSchedule;
import app.model.TimeWeekday;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

public class ScheduleEditPage2 extends BaseScreenFragment {

  /**
   * Edited in place; it must be set before the page is prepared, since onPrepareStart and
   * setupToolbarButtons read it.
   */
  public TimeSchedule interval;
  /**
   * Its weekdays list is what save overwrites; each entry is cast to TimeSchedule.
   */
  public ManualControl intervals;

  public com.google.android.material.textfield.TextInputEditText startHourField;
  public com.google.android.material.textfield.TextInputEditText endHourField;

  public ViewGroup rootView;

  @Override
  public final void onPrepareStart() {
    // rootView is set only in createChildView, so this returns early until the layout exists.
    if (rootView==null) return;
    startHourField = rootView.findViewById(R.id.startHour);
    endHourField = rootView.findViewById(R.id.endHour);
    // Hours are shown as plain decimal text, so 7 becomes "7".
    startHourField.setText(""+interval.dayStart);
    endHourField.setText(""+interval.dayEnd);
    startHourField.addTextChangedListener(this);
    endHourField.addTextChangedListener(this);
    startHourField.setOnEditorActionListener(this);
    endHourField.setOnEditorActionListener(this);

    View deleteBtn = rootView.findViewById(R.id.deleteButton);
    View cloneBtn = rootView.findViewById(R.id.cloneButton);
    View setDayBtn = rootView.findViewById(R.id.setDayButton);
    View setNightBtn = rootView.findViewById(R.id.setNightButton);
    View saveBtn = rootView.findViewById(R.id.saveButton);
    setDayBtn.setOnClickListener(this);
    setNightBtn.setOnClickListener(this);
    saveBtn.setOnClickListener(this);
    ((Casa) requireActivity()).ui.applyTintToAll(new View[] { deleteBtn, cloneBtn, setDayBtn, setNightBtn }, true, false);

    ((TextView) rootView.findViewById(R.id.dayTime)).setText(UiUtils.formatDuration("\u221E", interval.dayTimeout));
    ((TextView) rootView.findViewById(R.id.nightTime)).setText(UiUtils.formatDuration("\u221E", interval.nightTimeout));
  }

  @Override
  public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    DeviceLog.debug(this + "onCreateView");
    View rootNode = inflater.inflate(R.layout.page_edit_schedule_2, container, false);
    ScrollView scrollView = new ScrollView((Casa) requireActivity());
    scrollView.setBackgroundColor(((Casa) requireActivity()).getResources().getColor(R.color.windowBackground, null));
    scrollView.addView(rootNode);
    rootView = (ViewGroup) rootNode;
    return scrollView;
  }

  @Override
  public final void setupToolbarButtons() {
    super.setupToolbarButtons();
    PageActionBar actionBar = obtainToolbarController();
    if (actionBar != null) {
      // The title is this weekday's name, picked from the default locale's weekday names.
      TimeWeekday day = interval.weekday;
      actionBar.setTitle(DateTimeSchedule.pickName(DateFormatSymbols.getInstance().getWeekdays(), day));
    }
  }

  public final void applyHourInput(String value) {
    int hour;
    try {
      // The sign is dropped and values above 23 are clamped: "-30" gives 30, which is stored as
      // 23. Text that is not a number, including "", returns with the interval unchanged.
      hour = Math.abs(Integer.parseInt(value));
    } catch (NumberFormatException e) {
      return;
    }
    // The target field is found by matching the text. If both fields hold the same text, only
    // dayStart is set; if neither matches, nothing is stored.
    if (TextUtils.equals(value, UiUtils.getText(startHourField))) {
      interval.dayStart = hour > 23 ? 23 : hour;
    } else if (TextUtils.equals(value, UiUtils.getText(endHourField))) {
      interval.dayEnd = hour > 23 ? 23 : hour;
    }
  }

  @Override
  public final void onTextValue(String text) {
    applyHourInput(text);
  }

  @Override
  public final void onClick(View v) {
    boolean isDay;
    if (v.getTag() == "back") {
      ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
      return;
    }
    switch (v.getId()) {
      case R.id.saveButton:
        // All four values go to every entry, including the edited interval itself if it is in the
        // list.
        for (TimeSchedule weekdayInterval : (ArrayList<TimeSchedule>) intervals.weekdays) {
          weekdayInterval.dayTimeout = interval.dayTimeout;
          weekdayInterval.nightTimeout = interval.nightTimeout;
          weekdayInterval.dayStart = interval.dayStart;
          weekdayInterval.dayEnd = interval.dayEnd;
        }
        ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
        return;
      case R.id.setDayButton:
        isDay = true;
        break;
      case R.id.setNightButton:
        isDay = false;
        break;
      default:
        return;
    }

    DurationEditPage intervalPicker = (DurationEditPage) UI.openPage(
            (Casa) requireActivity(), "IntervalPickerPage", DurationEditPage.class, true, true, this.parentScreen, null, null
    );

    String title = UiUtils.getString((Casa) requireActivity(), isDay ? R.string.fixtureDay : R.string.fixtureNight);
    int maxSeconds = 46740;
    // Timeouts are held in minutes and passed in seconds: a day timeout of 15 opens the picker at
    // 900, within the 0 to 46740 range.
    int minutes = isDay ? interval.dayTimeout : interval.nightTimeout;
    intervalPicker.setup(
            2, title, 0, maxSeconds, minutes * 60, false, null,
            new RetentionCallback(this, isDay)
    );
  }

  @Override
  public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      applyHourInput(v.getEditableText().toString());
    }
    // Returning false leaves the action unconsumed, so the default editor handling still runs.
    return false;
  }
}
