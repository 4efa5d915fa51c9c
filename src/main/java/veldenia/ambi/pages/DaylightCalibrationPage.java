/*
 * Builds the daylight sensor page for one fixture and writes the edited SensorSettings back to it
 * when Done is pressed. onPrepareStart uses the fixture type's detail-view flags to decide which
 * calibration, sensitivity and tolerance views show. It adds two slider rows built from JSON
 * descriptions and registers the page for updates about the fixture. onUnitUpdated and
 * updateValueText keep the shown level current; onStop removes the listener and onDetach clears
 * the fixture. The calibration entry dialog opened from onClick is handled by a
 * DialogClickListener that targets this page.
 */
package veldenia.ambi.pages;

import app.ui.dialog.ShapedDialogBuilder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import veldenia.ambi.model.EventDispatcher;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import errors.ErrorLog;
import app.bluetooth.gatt.DoneCallback;
import app.log.DeviceLog;
import app.log.DialogClickListener;
import app.model.ThrottledUpdater;
import app.model.FixtureControl;
import app.model.Fixture;
import app.model.SensorSettings;
import app.model.Unit;

import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class DaylightCalibrationPage extends BaseScreenFragment {

    /**
     * When set, the calibration block is hidden and both slider rows are shown whatever the flags
     * say. It is called with true after Done.
     */
    public DoneCallback doneCallback;
    /**
     * Subtracted from the fixture's calibrated level before the level is displayed.
     */
    public int offset;
    public Unit fixture;
    /**
     * Assigned only when the target-reached block is shown, so updateValueText does nothing while
     * this stays null.
     */
    public TextView valueLabel;

    /**
     * Settings being edited. They are written to the fixture on Done, and their calibration value
     * is added to the displayed level.
     */
    public SensorSettings calibration;

    public boolean hiddenCalibration;
    public boolean showCalibrationData;
    public boolean disableCalibration;

    /**
     * Detail-view keys of the fixture type. Only whether a key is present matters; the mapped
     * values are never read.
     */
    public HashMap flags;

    @Override
    public final void onPrepareStart() {
        View rootView = getView();
        // Nothing is built without both a root view and a fixture. Once onDetach has cleared the
        // fixture, this returns early.
        if (rootView == null || fixture == null) {
            return;
        }
        Casa casa = (Casa) requireActivity();
        byte[] key = UiUtils.key;
        rootView.setBackgroundColor(casa.getResources().getColor(veldenia.ambi.R.color.surfaceContainer, null));

        Fixture fixtureType = fixture.mode;
        flags = fixtureType.getDetailViewKeys();
        hiddenCalibration = flags.get("hidden-daylight-calibration") != null;
        showCalibrationData = flags.get("show-daylight-calibration-data") != null;
        disableCalibration = flags.get("disable-daylight-calibration") != null;
        // Any one of these conditions hides the whole target-reached block, including the
        // calibration row and the value label.
        boolean hidden = fixtureType.maxLux == 255
                || fixtureType.maxLux == 1001
                || fixtureType.hasDaylightControl
                || doneCallback != null
                || hiddenCalibration;
        rootView.findViewById(veldenia.ambi.R.id.target_reached_container).setVisibility(hidden ? View.GONE : View.VISIBLE);

        if (!hidden) {
            View calibrationView = rootView.findViewById(veldenia.ambi.R.id.calibration_container);
            TextView calibrationValue = rootView.findViewById(veldenia.ambi.R.id.calibration_value);
            View resetContainer = rootView.findViewById(veldenia.ambi.R.id.reset_container);
            valueLabel = rootView.findViewById(veldenia.ambi.R.id.brightness_and_units);
            // The calibration row stays visible unless calibration is disabled and calibration
            // data is not to be shown.
            int visibility = View.VISIBLE;
            if (disableCalibration) {
                if (showCalibrationData) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }
            }
            int calibrationVisibility = visibility;
            // Disabling calibration always hides reset and strips the label's drawables, even when
            // the calibration data is still shown.
            if (disableCalibration) {
                valueLabel.setCompoundDrawables(null, null, null, null);
                resetContainer.setVisibility(View.GONE);
            } else {
                resetContainer.setVisibility(calibrationVisibility);
            }
            calibrationValue.setVisibility(calibrationVisibility);
            calibrationView.setOnClickListener(this);

            // Builds a suffix from gain and offset. Gain counts only above 0.01 and outside 0.99
            // to 1.01. For example, gain 1.25 with calibration -3 gives "×1.25 -3", and gain 1.0
            // with calibration 5 gives "+5".
            if (showCalibrationData) {
                SensorSettings calibrationData = fixture.getDaylightSensor();
                String part1 = null;
                if (calibrationData != null) {
                    int calibration = calibrationData.calibration;
                    float gain = calibrationData.gain;
                    if (gain > 0.01f && !(gain > 0.99f && gain < 1.01f)) {
                        part1 = String.format(Locale.US, "\u00D7%.2f%s", gain, ((calibration != 0) ? " " : ""));
                    }
                    if (calibration != 0) {
                        part1 = String.format(Locale.US, "%s%+d", part1 != null ? part1 : "", calibration);
                    }
                }

                if (part1 != null) {
                    // The untouched label text is cached in a view tag on first use, so running
                    // this again replaces the bracketed suffix instead of adding another one.
                    Object base = calibrationValue.getTag(veldenia.ambi.R.id.calibration_value);
                    if (base == null) {
                        base = calibrationValue.getText().toString();
                        calibrationValue.setTag(veldenia.ambi.R.id.calibration_value, base);
                    }
                    calibrationValue.setText(base + " [" + part1 + "]");
                }
            }
            updateValueText();
        }

        View sensitivityContainer = rootView.findViewById(veldenia.ambi.R.id.sensitivity_container);
        ViewGroup parent = (ViewGroup) sensitivityContainer.getParent();
        int index = parent.indexOfChild(sensitivityContainer);
        // The slider rows are generated only when the child at the sensitivity container's own
        // index is not a ViewGroup.
        if (!(parent.getChildAt(index) instanceof ViewGroup)) {
            // Per-row ranges: sensitivity runs from 0 to 100 and tolerance from 0 to 50. Index i
            // picks the matching range and name.
            float[] minValue = { 0, 0 };
            float[] maxValue = { 100, 50 };
            int[] stringResourceId = {
                    veldenia.ambi.R.string.pref_drc_sensitivity,
                    veldenia.ambi.R.string.pref_drc_tolerance
            };
            int insertIndex = index;
            for (int i = 0; i < 2; i++) {  // First sensitivity then tolerance
                int visibility;
                if (doneCallback != null) {
                    visibility = View.VISIBLE;
                } else if (i == 0) {
                    // Without a done callback, each row can be hidden by its own flag, and a
                    // hidden row is skipped without any view being built.
                    visibility = flags.get("hidden-daylight-sensitivity") == null ? View.VISIBLE : View.GONE;
                    rootView.findViewById(veldenia.ambi.R.id.sensitivity_container).setVisibility(visibility);
                } else {
                    visibility = flags.get("hidden-daylight-tolerance") == null ? View.VISIBLE : View.GONE;
                    rootView.findViewById(veldenia.ambi.R.id.tolerance_container).setVisibility(visibility);
                }
                if (visibility == View.GONE) {
                    continue;
                }

                JSONObject data;
                try {
                    // The float bounds print as, for example, 0.0 and 100.0 in the JSON. If
                    // parsing fails, the error is logged and fromJson receives null.
                    String s = "{" +
                            "\"type\":\"slider\"," +
                            " \"name\":\"" + UiUtils.getString((Casa) requireActivity(), stringResourceId[i]) + "\"," +
                            "\"unit\":\"%\"," +
                            "\"minf\":" + minValue[i] + "," +
                            "\"maxf\":" + maxValue[i] +
                            "}";
                    data = new JSONObject(s);
                } catch (Exception e) {
                    ErrorLog.logError("fake ", e, e);
                    data = null;
                }
                FixtureControl control = FixtureControl.fromJson((Casa) requireActivity(), data);

                // The row layout is the control's first icon resource id. FixtureControlView binds
                // it to a SliderValueBinding that holds the row index and both range arrays.
                View view = ((Casa) requireActivity()).getLayoutInflater().inflate(control.getIconResIds()[0], null);
                view.setBackground(UiUtils.getDrawable(((Casa) requireActivity()).getResources(), veldenia.ambi.R.drawable.rounded_border));
                new FixtureControlView(null, control, view,
                        new SliderValueBinding(this, i, minValue, maxValue, 0),
                        false, (Casa) requireActivity(), null);
                // On the first inserted row, drop the views left directly around the insert position
                if (insertIndex == index && parent.getChildAt(insertIndex - 1) instanceof ViewGroup) {
                    // Trace with children A, S, B, C at index-1 to index+2: removing A shifts the
                    // rest left, so the second removal drops C. The new row is then placed at
                    // index-1, in front of S.
                    parent.removeViewAt(insertIndex - 1);
                    parent.removeViewAt(insertIndex + 1);

                    insertIndex--;
                }
                parent.addView(view, insertIndex);
                // Each later row is placed three positions further on, past the first row and the
                // views that follow it.
                insertIndex += 3;
            }
        }

        ThrottledUpdater domain = ((Casa) requireActivity()).domain;
        Object[] args = { fixture };
        EventDispatcher eventDispatcher = domain.dispatcher;
        // Registration happens only when the domain has a dispatcher. The page is then notified
        // through onUnitUpdated until onStop removes it.
        if (eventDispatcher != null) {
            // The page listens for updates of this fixture until onStop removes it from the domain.
            eventDispatcher.enqueue(this, args, -1L);
        }
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        DeviceLog.debug(this + "onCreateView ");
        // Inflated without attaching, since the base fragment places the returned view itself.
        return inflater.inflate(veldenia.ambi.R.layout.daylight_calibration, group, false);
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar actionBar = obtainToolbarController();
        if (actionBar != null) {
            // The trailing button is tagged "done" and uses this page as its click listener, so it
            // reaches the done branch of onClick.
            actionBar.setTitle(fixture.name());
            actionBar.showTrailingText(UiUtils.getString((Casa) requireActivity(), 2131820659), "done", null, this, Boolean.TRUE);
        }
    }

    public final void updateValueText() {
        if (fixture != null && valueLabel != null) {
            int calibratedValue = fixture.getCalibratedLevel();
            // Example: a calibrated level of 300, an offset of 20 and a calibration of 5 display
            // as formatLevel(285).
            int value = calibratedValue - offset + calibration.calibration;
            valueLabel.setText(Unit.formatLevel(value, fixture));
        }
    }

    @Override
    public final void onUnitUpdated(Unit device) {
        // Compares by identity, so only updates for this exact Unit object refresh the label, and
        // none arrive after onDetach.
        if (device == fixture && fixture != null) {
            updateValueText();
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Clearing the fixture makes later prepare, update and done calls skip all fixture work.
        fixture = null;
    }

    @Override
    public final void onStop() {
        // Pairs with the registration in onPrepareStart, so a stopped page stops receiving fixture
        // updates.
        super.onStop();
        ((Casa) requireActivity()).domain.removeListener(this);
    }

    @Override
    public final void onClick(View view) {
        if (view.getTag() == "back") {
            Casa casa = (Casa) requireActivity();
            byte[] key = UiUtils.key;
            casa.getSupportFragmentManager().popBackStack();
            return;
        }

        // Done closes the page first, then stores the edited settings on the fixture when one is
        // still attached, then notifies the callback.
        if (view.getTag() == "done") {
            Casa casa = (Casa) requireActivity();
            byte[] key = UiUtils.key;
            casa.getSupportFragmentManager().popBackStack();
            if (fixture != null) {
                fixture.setDaylightSensor(calibration);
            }
            if (doneCallback != null) {
                doneCallback.onDone(true);
            }
            return;
        }

        // Clicks on the calibration row are ignored while calibration is disabled, even though the
        // row may be visible.
        if (view.getId() == veldenia.ambi.R.id.calibration_container) {
            if (disableCalibration) {
                return;
            }

            View dialogView = ((Casa) requireActivity()).getLayoutInflater().inflate(veldenia.ambi.R.layout.dialog_text_input, null);
            TextInputEditText input = dialogView.findViewById(veldenia.ambi.R.id.comment);
            input.setInputType(2);
            // The same listener handles confirm and the neutral undo button, with code 5 and this
            // page as its target.
            DialogClickListener listener = new DialogClickListener(this, input, 5);
            ShapedDialogBuilder dialog = UiUtils.createDialog((Casa) requireActivity(), veldenia.ambi.R.string.daylight_sensor, null, veldenia.ambi.R.string.help_daylight_adjustment, null, veldenia.ambi.R.string.confirm, listener, veldenia.ambi.R.string.cancel, null);
            dialog.setNeutralButton(veldenia.ambi.R.string.undo, listener);
            dialog.setView(dialogView);
            UiUtils.showDialog((Casa) requireActivity(), "enterCalibrationValue", dialog, true);
        }
    }
}
