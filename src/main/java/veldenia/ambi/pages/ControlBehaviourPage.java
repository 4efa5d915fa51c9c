/*
 * Shows and edits the manual-control settings held in behaviourSettings: whether last levels are
 * used, whether weekday timers are enabled and run after startup, the default behaviour, the
 * fade-out time, and one row per weekday schedule. createChildView inflates the layout inside a
 * ScrollView and keeps the inner layout as rootView. onPrepareStart then wires the rows to onClick
 * and fills in current values, so behaviourSettings must be set before it runs. Toggles edit
 * behaviourSettings in place, while the behaviour, fade-out and weekday rows open a popup or a
 * sub-page. The done action writes the object into the network's settings only when it differs
 * from what is stored there.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import app.log.DeviceLog;
import app.model.DateTimeSchedule;
import app.model.FixtureControl;
import app.model.ManualControl;
import app.model.ManualControlBehaviour;
import app.model.TimeSchedule;
import app.model.TimeWeekday;
import errors.ErrorLog;
import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import net.torranor.NetworkSettings;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class ControlBehaviourPage extends BaseScreenFragment {
    /**
     * Typed empty array for List.toArray.
     */
    public static final View[] EMPTY_VIEWS = new View[0];
    /**
     * Label ids indexed by ManualControlBehaviour ordinal; onClick matches picked option ids
     * against this table, so the picker's options must resolve to these same ids in this order.
     */
    public static final int[] behaviourLabelIds = {2131821811, 2131821812, 2131821813, 2131821814};
    public Network2 network;
    public ViewGroup rootView;
    public ManualControl behaviourSettings;
    /**
     * Set when the behaviour picker opens; while true, onClick first treats the clicked view's id
     * as a possible behaviour choice.
     */
    public boolean selectingBehaviour;

    /**
     * Option taps go to baseScreenFragment's onClick with the option's label id as the view id;
     * hideDefaultBehaviour drops ManualControlBehaviourDefault from the list.
     */
    public static void openBehaviourPicker(Casa casa, BaseScreenFragment baseScreenFragment, boolean hideDefaultBehaviour, View view, OnDismissCallback callback) {
        AnchoredPopupFragment popup = AnchoredPopupFragment.create(casa, null);

        for (ManualControlBehaviour behaviour : ManualControlBehaviour.values()) {
            if (!hideDefaultBehaviour || behaviour != ManualControlBehaviour.ManualControlBehaviourDefault) {
                byte[] data = UiUtils.data;
                // Labels are found by name from the behaviour's ordinal, not taken from
                // behaviourLabelIds.
                int nameId = casa.getResources().getIdentifier("network_control_manualControlBehaviour" + behaviour.ordinal(), "string", "veldenia.occhio");
                popup.addOption(casa, nameId, baseScreenFragment);
            }
        }

        popup.showAnchored(casa, "SelectBehaviour", view, callback);
    }

    @Override
    public final void onPrepareStart() {
        ViewGroup viewGroup = this.rootView;
        // Before createChildView has run there is nothing to fill in.
        if (viewGroup == null) {
            return;
        }

        View view = viewGroup.findViewById(R.id.ap_behaviour_layout);
        view.setEnabled(true);
        view.setOnClickListener(this);
        CompoundButton toggle = (CompoundButton) viewGroup.findViewById(R.id.ap_behaviour_toggle);
        toggle.setOnCheckedChangeListener(new ToggleListener(this, view, 0));

        // The collected rows get the same tint treatment in one call below.
        ArrayList<View> buttons = new ArrayList<>();
        buttons.add(view);
        updateBehaviourToggle();

        View view2 = viewGroup.findViewById(R.id.ap_enableTimer_layout);
        view2.setEnabled(true);
        view2.setOnClickListener(this);
        CompoundButton toggle2 = (CompoundButton) viewGroup.findViewById(R.id.ap_enableTimer_toggle);
        toggle2.setOnCheckedChangeListener(new ToggleListener(this, view2, 1));
        buttons.add(view2);

        View view3 = viewGroup.findViewById(R.id.ap_info_item);
        view3.setEnabled(true);
        view3.setOnClickListener(this);
        buttons.add(view3);

        View view4 = viewGroup.findViewById(R.id.ap_startTimerAfterStartup_layout);
        view4.setEnabled(true);
        view4.setOnClickListener(this);
        buttons.add(view4);
        CompoundButton toggle3 = (CompoundButton) viewGroup.findViewById(R.id.ap_startTimerAfterStartup_toggle);
        toggle3.setOnCheckedChangeListener(new ToggleListener(this, view4, 2));

        View view5 = viewGroup.findViewById(R.id.ap_defaultBehaviour_layout);
        view5.setEnabled(true);
        view5.setOnClickListener(this);
        buttons.add(view5);
        TextView behaviourName = (TextView) this.rootView.findViewById(R.id.ap_defaultBehaviour_name);
        // The lookup by ordinal requires behaviourLabelIds to have an entry for every behaviour in
        // use.
        behaviourName.setText(behaviourLabelIds[this.behaviourSettings.behaviour.ordinal()]);

        View view6 = viewGroup.findViewById(R.id.ap_fadeout_item);
        view6.setEnabled(true);
        view6.setOnClickListener(this);
        buttons.add(view6);

        Casa casa = (Casa) requireActivity();
        casa.ui.applyTintToAll(buttons.toArray(EMPTY_VIEWS), true, false);

        TextView timeoutText = (TextView) viewGroup.findViewById(R.id.ap_timeout);
        timeoutText.setText(UiUtils.formatDuration(null, behaviourSettings.fadeout));
        ViewGroup schedules = (ViewGroup) viewGroup.findViewById(R.id.ap_schedule_layout);
        // Cleared first so that repeated calls do not duplicate weekday rows.
        schedules.removeAllViews();

        for (TimeSchedule schedule : (ArrayList<TimeSchedule>) this.behaviourSettings.weekdays) {
            // Each row carries its TimeSchedule as its tag, which onClick uses to open the
            // schedule editor for that row.
            View weekdayView = ((Casa) requireActivity()).getLayoutInflater().inflate(2131493042, null);
            weekdayView.setTag(schedule);
            weekdayView.setOnClickListener(this);
            TextView weekName = (TextView) weekdayView.findViewById(R.id.weekday_name);
            Locale locale = Locale.US;
            DateFormatSymbols locale2 = DateFormatSymbols.getInstance();

            TimeWeekday weekday = schedule.weekday;
            String dayName = DateTimeSchedule.pickName(locale2.getWeekdays(), weekday);
            // The row reads as the day name with (dayStart - dayEnd), and the second text shows
            // day and night timeouts separated by a slash.
            weekName.setText(dayName + " (" + schedule.dayStart + " - " + schedule.dayEnd + ")");
            TextView timeoutValues = (TextView) weekdayView.findViewById(R.id.timeout_values);
            String dayTimeout = UiUtils.formatDuration("∞", schedule.dayTimeout);
            String nightTimeout = UiUtils.formatDuration("∞", schedule.nightTimeout);
            timeoutValues.setText(dayTimeout + " / " + nightTimeout);
            schedules.addView(weekdayView);
        }

        // Sliders go in at child indexes 2, 3 and 4, and they are only built while the view at
        // index 2 is not a ViewGroup.
        if (!(this.rootView.getChildAt(2) instanceof ViewGroup)) {
            // Bounds are divided by 100 for the JSON, so the sliders run 0 to 3, 0 to 3 and 0 to
            // 20 in seconds, while SliderValueBinding gets the raw arrays.
            int[] maxValues = {300, 300, 2000};
            int[] minValues = {0, 0, 0};
            int[] timeIntervalIds = {2131821822, 2131821823, 2131821807};
            int controlIndex = 2;
            for (int i = 0; i < 3; i++) {
                JSONObject controlJson = null;
                try {
                    String timeIntervalName = UiUtils.getString((Casa) requireActivity(), timeIntervalIds[i]);
                    controlJson = new JSONObject("{\"type\":\"slider\", \"name\":\"" + timeIntervalName + "\",\"unit\":\"s\",\"min\":" + (minValues[i] / 100) + ",\"max\":" + (maxValues[i] / 100) + "}");
                } catch (Exception e) {
                    ErrorLog.logError("fake ", e, e);
                }
                FixtureControl control = FixtureControl.fromJson((Casa) requireActivity(), controlJson);
                int[] resIds = control.getIconResIds();
                View controlView = ((Casa) requireActivity()).getLayoutInflater().inflate(resIds[0], null);
                controlView.setBackgroundColor(((Casa) requireActivity()).getResources().getColor(2131099705, null));

                new FixtureControlView(null, control, controlView, new SliderValueBinding(this, i, minValues, maxValues, 1), false, (Casa) requireActivity(), null);

                // controlIndex advances so the three sliders keep their order.
                rootView.addView(controlView, controlIndex++);
            }
        }

        // Syncs the schedule list and the toggles with the current settings once all rows exist.
        updateWeekdayVisibility();
        ((Checkable) this.rootView.findViewById(R.id.ap_startTimerAfterStartup_toggle)).setChecked(this.behaviourSettings.activateTimersAfterStartup);
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DeviceLog.debug(this + "onCreateView");
        // The inflated layout is kept as rootView, while the ScrollView around it is what the page
        // returns.
        View rootView = inflater.inflate(2131492907, container, false);

        ScrollView scrollView = new ScrollView((Casa) requireActivity());
        byte[] data = UiUtils.data;

        Resources resources = ((Casa) requireActivity()).getResources();
        int colorRes = 2131099826;
        scrollView.setBackgroundColor(resources.getColor(colorRes, null));
        scrollView.addView(rootView);

        this.rootView = (ViewGroup) rootView;
        return scrollView;
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();

        PageActionBar toolbarController = obtainToolbarController();
        if (toolbarController != null) {
            toolbarController.setTitleRes(2131821610);
            String doneLabel = UiUtils.getString((Casa) requireActivity(), 2131820659);
            // onClick checks the "done" tag to save and close.
            toolbarController.showTrailingText(doneLabel, "done", null, this, true);
        }
    }

    public final void updateWeekdayVisibility() {
        // Weekday schedules are shown only while the timer is enabled.
        rootView.findViewById(R.id.ap_schedule_item).setVisibility(behaviourSettings.enabled ? View.VISIBLE : View.GONE);
        ((Checkable) rootView.findViewById(R.id.ap_enableTimer_toggle)).setChecked(behaviourSettings.enabled);
    }

    public final void updateBehaviourToggle() {
        ((Checkable) rootView.findViewById(R.id.ap_behaviour_toggle)).setChecked(behaviourSettings.useLastLevels);
        ((TextView) rootView.findViewById(R.id.ap_behaviour_name)).setText(behaviourSettings.useLastLevels ? 2131821826 : 2131821825);
    }

    @Override
    public final void onClick(View view) {
        // Runs before the tag and id checks, so a picked behaviour is applied even though the same
        // click continues through them.
        if (selectingBehaviour) {
            DeviceLog.info("select behaviour " + view.getId());

            for (int i = 0; i < 4; i++) {
                DeviceLog.info("check " + behaviourLabelIds[i]);
                if (behaviourLabelIds[i] == view.getId()) {
                    ManualControl settings = this.behaviourSettings;

                    // i is the matching table position; if fromIndex returns null, the stored
                    // behaviour is left unchanged and the label is just refreshed.
                    ManualControlBehaviour behaviour = ManualControlBehaviour.fromIndex(i);
                    if (behaviour != null) {
                        settings.behaviour = behaviour;
                    } else {
                        settings.getClass();
                    }

                    TextView behaviourText = (TextView) this.rootView.findViewById(R.id.ap_defaultBehaviour_name);
                    behaviourText.setText(behaviourLabelIds[this.behaviourSettings.behaviour.ordinal()]);
                    break;
                }
            }
        }

        // Back closes the page without the done step's schedule ordering or settings update.
        if ("back" == view.getTag()) {
            byte[] data = UiUtils.data;
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
            return;
        }

        if ("done" == view.getTag()) {
            // Reversed ranges are swapped, so dayStart 18 and dayEnd 7 become 7 and 18; equal
            // values stay as they are.
            for (TimeSchedule timeSchedule : (ArrayList<TimeSchedule>) this.behaviourSettings.weekdays) {
                int dayStart = timeSchedule.dayStart;
                int dayEnd = timeSchedule.dayEnd;
                if (dayStart > dayEnd) {
                    timeSchedule.dayEnd = dayStart;
                    timeSchedule.dayStart = dayEnd;
                }
            }

            Network2 network = this.network;
            // Without a network or its settings nothing is stored, but the page still closes.
            NetworkSettings settings = network != null ? network.getSettings() : null;
            if (settings != null) {
                ManualControl control = this.behaviourSettings;
                ManualControl existingControl = (ManualControl) settings.extra;
                byte[] data2 = UiUtils.data;
                // increment runs only when the stored object differs by equals, so saving
                // unchanged values leaves the settings untouched.
                if (!Objects.equals(existingControl, control)) {
                    settings.extra = control;
                    settings.increment();
                }
            }
            byte[] data = UiUtils.data;
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
            return;
        }

        // Weekday rows are recognised by their tag before the id switch runs.
        if (view.getTag() instanceof TimeSchedule) {
            String pageName = "NetworkWeekdayOptionsPage";
            ScheduleEditPage2 page = (ScheduleEditPage2) UI.openPage((Casa) requireActivity(), pageName, ScheduleEditPage2.class, true, true, this.parentScreen, null, null);
            ManualControl intervals = this.behaviourSettings;
            TimeSchedule schedule = (TimeSchedule) view.getTag();
            // After opening, the editor is handed the settings object and the tapped row's
            // schedule.
            page.intervals = intervals;
            page.interval = schedule;
            return;
        }

        switch (view.getId()) {
            case R.id.ap_fadeout_item: {
                DurationEditPage page = (DurationEditPage) UI.openPage((Casa) requireActivity(), "IntervalPickerPage", DurationEditPage.class, true, true, this.parentScreen, null, null);
                String controlFadeoutName = UiUtils.getString((Casa) requireActivity(), 2131821815);
                ManualControl control = this.behaviourSettings;
                // Opened with the current fade-out value and a translated label.
                page.setup(1, controlFadeoutName, 1, 3659, control.fadeout, false, null, new PopupDismissListener(this));
                break;
            }
            case R.id.ap_defaultBehaviour_layout: {
                // Marks the next option tap as a behaviour choice.
                this.selectingBehaviour = true;
                // The popup is anchored to the tapped row and leaves out the default behaviour.
                openBehaviourPicker((Casa) requireActivity(), this, true, view, new PopupDismissListener(this));
                break;
            }
            case R.id.ap_startTimerAfterStartup_layout: {
                ManualControl settings = this.behaviourSettings;
                // Flips the flag and mirrors it on the switch directly, without a helper.
                settings.activateTimersAfterStartup = !settings.activateTimersAfterStartup;
                Checkable toggle = (Checkable) this.rootView.findViewById(R.id.ap_startTimerAfterStartup_toggle);
                toggle.setChecked(behaviourSettings.activateTimersAfterStartup);
                break;
            }
            case R.id.ap_info_item: {
                String pageName = "AboutPage";
                AboutPage page = (AboutPage) UI.openPage((Casa) requireActivity(), pageName, AboutPage.class, true, true, this.parentScreen, null, null);
                page.pageName = "controlInfo";
                break;
            }
            case R.id.ap_enableTimer_layout: {
                ManualControl settings = this.behaviourSettings;
                // Flipping enabled also shows or hides the weekday list.
                settings.enabled = !settings.enabled;
                updateWeekdayVisibility();
                break;
            }
            case R.id.ap_behaviour_layout: {
                ManualControl settings = this.behaviourSettings;
                settings.useLastLevels = !settings.useLastLevels;
                updateBehaviourToggle();
                break;
            }
            default:
                break;
        }
    }
}
