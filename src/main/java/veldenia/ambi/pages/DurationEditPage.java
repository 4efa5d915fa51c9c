/*
 * Lets the user pick a duration on hour, minute and second wheels, optionally below a dimmer
 * control for a scene item, and offers recently chosen durations as one-tap presets. setup must
 * run first to set bounds, mode and item; createChildView builds the scroll view, and
 * onPrepareStart fills it and configures the pickers. Each picker change, preset tap or done press
 * goes through setCurrentSeconds, which clamps to the bounds and writes the value back to the
 * wheels. Done copies the edited level to the source item, reports the seconds to the listener and
 * records them in the domain's recent-interval list.
 */
package veldenia.ambi.pages;


import app.model.Scene;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import app.log.DeviceLog;
import app.model.FixtureControl;
import app.model.SceneRef;
import app.model.ThrottledUpdater;
import app.ui2.HostActivity;

import veldenia.ambi.R;
import veldenia.ambi.model.Domain;
import veldenia.ambi.model.EventDispatcher;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class DurationEditPage extends BaseScreenFragment implements NumberPicker.OnValueChangeListener {
    /**
     * Clamped into minSeconds..maxSeconds by setCurrentSeconds; setup stores it unclamped until
     * the view is prepared, and this is the value the listener receives on done.
     */
    public int currentSeconds;
    public SceneCreateCallback listener;
    /**
     * Passed along with the done text in setupToolbarButtons; set true by any picker change or
     * preset tap.
     */
    public boolean changed;
    public int minSeconds;
    public int maxSeconds;
    public String title;
    /**
     * Working copy of the item given to setup; its level reaches sourceItem only on done, so
     * backing out leaves the source item as it was.
     */
    public SceneRef item;
    public SceneRef sourceItem;
    public NumberPicker hoursPicker;
    public NumberPicker minutesPicker;
    public NumberPicker secondsPicker;
    public int mode = 1; // 1 = mm:ss, 2 = hh:mm, otherwise hh:mm:ss
    public View presetsView;
    /**
     * When above 60 and reached by the current value, the seconds wheel is forced to zero and
     * hidden.
     */
    public int limitSeconds;
    public ScrollView scrollView;

    @Override
    public final void onPrepareStart() {
        // Nothing can be filled until createChildView has stored the scroll view.
        if (scrollView == null) {
            return;
        }
        TextView titleView = scrollView.findViewById(R.id.transition);

        if (item != null) {
            titleView.setText(title);

            JSONObject json = null;
            GatewayProgressCallback progressCallback = new GatewayProgressCallback(this, item);
            try {
                // A fixed dimmer description builds the control shown for the item; if it fails to
                // parse, the method returns before any picker is set up.
                json = new JSONObject("{\"type\":\"dimmer\"}");
            } catch (Exception e) {
                DeviceLog.error(this + " buildView: fake " + e, e);
                return;
            }
            FixtureControl control = FixtureControl.fromJson((Casa) requireActivity(), json);
            LinearLayout controlViewGroup = (LinearLayout) ((Casa) requireActivity()).getLayoutInflater().inflate(control.getIconResIds()[0], null);
            new FixtureControlView(null, control, controlViewGroup, progressCallback, false, (Casa) requireActivity(), null);

            // Each insert at index, index+1 and index+2 pushes the title down, so the final order
            // is top divider, control, bottom divider, title.
            ViewGroup parent = (ViewGroup) titleView.getParent();
            int index = parent.indexOfChild(titleView);
            parent.addView(UiUtils.createTopDivider((Casa) requireActivity()), index);
            parent.addView(controlViewGroup, index + 1);
            parent.addView(UiUtils.createBottomDivider((Casa) requireActivity()), index + 2);

            Drawable background = UiUtils.loadDrawable(((Casa) requireActivity()).getResources(), R.drawable.bg_card);
            controlViewGroup.setBackground(background);
        }

        hoursPicker = scrollView.findViewById(R.id.hours);
        minutesPicker = scrollView.findViewById(R.id.minutes);
        secondsPicker = scrollView.findViewById(R.id.seconds);

        // Mode 1 (mm:ss) hides the hours wheel, and its range is set only in the other modes.
        if (mode == 1) {
            hoursPicker.setVisibility(View.GONE);
            scrollView.findViewById(R.id.transit_duration_colon_hours).setVisibility(View.GONE);
        } else {
            hoursPicker.setOnValueChangedListener(this);
            hoursPicker.setMinValue(0);
            hoursPicker.setMaxValue(maxSeconds / 3600);
        }

        minutesPicker.setOnValueChangedListener(this);
        minutesPicker.setMinValue(0);
        // Up to an hour the minutes wheel covers the whole range, so with maxSeconds 3600 it
        // reaches 60; above that, hours carry the rest and minutes stop at 59.
        minutesPicker.setMaxValue(maxSeconds <= 3600 ? maxSeconds / 60 : 59);

        // Mode 2 (hh:mm) hides the seconds wheel.
        if (mode == 2) {
            secondsPicker.setVisibility(View.GONE);
            scrollView.findViewById(R.id.transit_duration_colon_minutes).setVisibility(View.GONE);
        } else {
            secondsPicker.setOnValueChangedListener(this);
            secondsPicker.setMinValue(0);
            secondsPicker.setMaxValue(59);
        }

        // Pushes the value from setup through the clamp and into the freshly ranged wheels.
        setCurrentSeconds(currentSeconds);

        presetsView = scrollView.findViewById(R.id.transit_edit_presets_section);
        if (presetsView != null) {
            // Only the recent durations that fit within the maximum are offered
            Domain domain = ((Casa) requireActivity()).domain;
            ArrayList presets = new ArrayList<>();
            // Entries above maxSeconds are skipped; if none remain, the whole presets section is
            // hidden.
            for (Integer interval : (ArrayList<Integer>) domain.intervals) {
                if (interval.intValue() <= maxSeconds) {
                    presets.add(interval);
                }
            }
            if (!presets.isEmpty()) {
                presetsView.setVisibility(View.VISIBLE);
                LinearLayout presetContainer = presetsView.findViewById(R.id.transit_edit_presets);
                // Cleared first so that preparing the view again does not duplicate preset rows.
                presetContainer.removeAllViews();
                Iterator presetsIterator = presets.iterator();
                while (presetsIterator.hasNext()) {
                    // Split the preset, given in seconds, into hours, minutes and seconds
                    int seconds = ((Integer) presetsIterator.next()).intValue();
                    // For example 3725 splits into 1 hour, 2 minutes and 5 seconds.
                    int secs = seconds % 60;
                    int minutes = (seconds / 60) % 60;
                    int hours = (seconds / 60) / 60;
                    View itemView = ((Casa) requireActivity()).getLayoutInflater().inflate(R.layout.dialog_transit_preset_item, null);
                    TextView itemText = itemView.findViewById(R.id.transit_edit_preset_title);
                    String hh = UiUtils.getString((Casa) requireActivity(), R.string.transit_edit_hours);
                    String mm = UiUtils.getString((Casa) requireActivity(), R.string.transit_edit_minutes);
                    String ss = UiUtils.getString((Casa) requireActivity(), R.string.transit_edit_seconds);
                    StringBuilder sb = new StringBuilder(20);
                    if (hours > 0) {
                        sb.append(hours + " " + hh);
                    }
                    if (minutes > 0) {
                        if (sb.length() > 0) {
                            sb.append("  ");
                        }
                        sb.append(minutes + " " + mm);
                    }
                    // Seconds appear when nonzero or when there are no hours, so 120 reads as 2
                    // minutes and 0 seconds, 3600 shows only 1 hour, and 0 shows 0 seconds.
                    if (secs > 0 || hours == 0) {
                        if (sb.length() > 0) {
                            sb.append("  ");
                        }
                        sb.append(secs + " " + ss);
                    }

                    itemText.setText(sb.toString());
                    // The tag carries the preset's seconds, which onClick picks up through its
                    // Integer-tag branch.
                    itemView.setTag(Integer.valueOf(seconds));
                    itemView.setOnClickListener(this);
                    presetContainer.addView(itemView);
                }
            } else {
                presetsView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HostActivity context = (Casa) requireActivity();
        byte[] bytes = UiUtils.bytes;
        // The inflated layout sits in a viewport-filling scroll view; the stored reference is
        // where onPrepareStart and setCurrentSeconds look up their views.
        ScrollView newScrollView = new ScrollView(context);
        newScrollView.setBackgroundColor(context.getResources().getColor(R.color.primaryBackground, null));
        newScrollView.addView(inflater.inflate(R.layout.dialog_durationedit, container, false));
        newScrollView.setFillViewport(true);
        scrollView = newScrollView;
        return scrollView;
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar obtainToolbarController = obtainToolbarController();
        if (obtainToolbarController != null) {
            obtainToolbarController.setTitle(title);

            String doneText = UiUtils.getString((Casa) requireActivity(), R.string.device_rename_done);
            String str = "done";
            // The "done" tag routes presses to the done branch of onClick; the changed flag is
            // passed along with it.
            obtainToolbarController.showTrailingText(doneText, str, null, this, changed);
        }
    }

    /**
     * Must be called before the page is shown, since the picker ranges and the initial value are
     * read from these fields; a null item keeps any earlier item and sourceItem.
     */
    public final void setup(int mode, String title, int minTime, int maxTime, int curTime, boolean changed, SceneRef item, SceneCreateCallback listener) {
        this.title = title;
        this.maxSeconds = maxTime;
        this.minSeconds = minTime;
        this.currentSeconds = curTime;
        this.changed = changed;
        this.listener = listener;

        if (item != null) {
            sourceItem = item;
            this.item = item.copy();
        }

        this.mode = mode;
    }

    public final void setCurrentSeconds(int value) {
        // Clamps first: with min 5 and max 600, a value of 700 becomes 600 and 2 becomes 5.
        this.currentSeconds = Math.min(Math.max(minSeconds, value), maxSeconds);

        // In mode 1 minutes are not wrapped into hours, so the modulus becomes 61 when the value
        // sits at the maximum: 3600 of 3600 shows 60 minutes, while 3599 shows 59.
        int maxMinutes = 60;
        if (mode == 1) {
            if (currentSeconds == maxSeconds) {
                maxMinutes += 1;
            }
        } else {
            // Outside mode 1 hours take whole 3600-second blocks and minutes show only the
            // remainder.
            hoursPicker.setValue(currentSeconds / 3600);
        }
        minutesPicker.setValue(currentSeconds / 60 % maxMinutes);

        // INVISIBLE rather than GONE keeps the wheel's space so the layout does not shift; the
        // checks against 4 (INVISIBLE) avoid repeating the same visibility change.
        if (limitSeconds > 60 && currentSeconds >= limitSeconds) {
            secondsPicker.setValue(0);
            if (secondsPicker.getVisibility() != 4) {
                secondsPicker.setVisibility(View.INVISIBLE);
                scrollView.findViewById(R.id.transit_duration_colon_minutes).setVisibility(View.INVISIBLE);
            }
        } else {
            secondsPicker.setValue(currentSeconds % 60);
            if (secondsPicker.getVisibility() == 4) {
                secondsPicker.setVisibility(View.VISIBLE);
                scrollView.findViewById(R.id.transit_duration_colon_minutes).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onPause() {
        // While paused the page is removed from the domain's listeners; onResume hands it to the
        // dispatcher again.
        super.onPause();
        ((Casa) requireActivity()).domain.removeListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only with an item is the page passed to the domain's dispatcher together with that
        // item's scene; with no dispatcher nothing is enqueued.
        if (item != null) {
            ThrottledUpdater domain = ((Casa) requireActivity()).domain;
            Object[] scene = new Object[1];
            scene[0] = item.scene;
            long mask = 1048576;
            EventDispatcher dispatcher = domain.dispatcher;
            if (dispatcher != null) {
                dispatcher.enqueue(this, scene, mask);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        DeviceLog.info(this + "onClick " + v);
        // Back leaves the page without reporting a value or copying the level.
        if (v.getTag() == "back") {
            Casa activity = (Casa) requireActivity();
            byte[] bytes = UiUtils.bytes;
            activity.getSupportFragmentManager().popBackStack();
        } else if (v.getTag() == "done") {
            if (item != null) {
                // Only here does the edited copy's level reach the original item.
                sourceItem.level = item.level;
            }
            if (listener != null) {
                // The wheels are re-read and clamped again so the reported value matches what is
                // displayed.
                int seconds = hoursPicker.getValue() * 3600 + minutesPicker.getValue() * 60;
                setCurrentSeconds(seconds + secondsPicker.getValue());
                SceneCreateCallback callback = listener;
                Casa casa = (Casa) requireActivity();
                callback.onSceneCreated(currentSeconds, casa);
                Domain domain = ((Casa) requireActivity()).domain;

                // Move the chosen duration to the front of the recent list, keeping at most 7
                int recent = currentSeconds;
                ArrayList intervals = domain.intervals;
                intervals.remove(Integer.valueOf(recent));
                intervals.add(0, Integer.valueOf(recent));
                while (intervals.size() > 7) {
                    intervals.remove(intervals.size() - 1);
                }
                domain.saveIntervals();
            }
            // The page closes after done whether or not a listener was set.
            HostActivity activity = (Casa) requireActivity();
            byte[] bytes = UiUtils.bytes;
            activity.getSupportFragmentManager().popBackStack();
        } else if (v.getTag() instanceof Integer) {
            // A preset row: apply its seconds, then run the change path so the done text is shown
            // and changed is set.
            setCurrentSeconds(((Integer) v.getTag()).intValue());
            onValueChange(null, 0, 0);
        }
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        DeviceLog.info(this + " picker " + picker + " old " + oldVal + " new " + newVal);

        // Any change shows the done text with TRUE, whatever the changed flag held before.
        PageActionBar actionBar = obtainToolbarController();
        if (actionBar != null) {
            String doneText = UiUtils.getString((Casa) requireActivity(), R.string.device_rename_done);
            String str = "done";
            actionBar.showTrailingText(doneText, str, null, this, Boolean.TRUE);
        }

        changed = true;
        // Summing the wheels and passing through setCurrentSeconds snaps out-of-range picks, such
        // as one below minSeconds, back into range and rewrites the wheels.
        int value = hoursPicker.getValue() * 3600 + minutesPicker.getValue() * 60;
        setCurrentSeconds(value + secondsPicker.getValue());
    }

    @Override
    public final void onSceneChanged(Scene scene) {
        // Identity match: only updates for the item's own scene rerun the change path.
        if (item != null && item.scene == scene) {
            onValueChange(null, 0, 0);
        }
    }

}
