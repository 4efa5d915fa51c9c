/*
 * Shows a dialog fragment that turns finger drags over a light control into level,
 * color-temperature or slider values and sends them to that control. Drag events come in through
 * onTouchDrag or handleDrag (dispatchTouch for scenes) and wait in pendingEvents until the dialog
 * view and handler exist. The direction of the gesture's first movement then picks a mode, while
 * bind picks one up front when the dialog is opened for a control. Each move updates the shared
 * level and kelvin fields, redraws through refreshViews and the update*View methods, and posts
 * this Runnable, whose run writes the value to the control according to
 * ControlTypes.categoryOf(mode). onDismissPanel, called from onDetach, reports changed units or
 * scenes to the domain and resets the gesture state so the instance can serve the next gesture.
 * The static dialogShowing flag keeps show from opening a second dialog until onDetach clears it.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.model.Scene;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.log.DeviceLog;
import app.model.Controllable;
import app.model.Fixture;
import app.model.SceneMember;
import app.model.SliderControl;
import app.model.SwitchListener;
import app.model.ThrottledUpdater;
import app.model.Unit;
import app.model.Vendor;
import types.ControlTypes;
import androidx.appcompat.app.AlertDialog;

import veldenia.ambi.R;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DimmerView extends DialogFragment implements View.OnLayoutChangeListener, View.OnTouchListener, Runnable, View.OnClickListener {
    /**
     * Shared by all instances: set by show before the fragment is shown and cleared only in
     * onDetach, so at most one of these dialogs is opened at a time.
     */
    public static boolean dialogShowing;
    public Casa casa;
    // interaction mode: 1 = idle, 7 = finished
    public int mode = 1;
    /**
     * Mode chosen once per gesture in handleDrag, before the drag direction is known; it becomes
     * mode only if the drag turns out mostly vertical.
     */
    public int pendingMode = 1;
    /**
     * NaN means no gesture has started; the first event of a drag only records its position here,
     * and later events are measured from it.
     */
    public float lastX = Float.NaN;
    public float lastY = Float.NaN;
    /**
     * Position of the gesture's first event, used to judge the drag direction over the whole
     * gesture rather than per step.
     */
    public float startX;
    public float startY;
    /**
     * Gap between the raw touch position and lastX/lastY, taken on the first move of each finger
     * in onTouch and subtracted from every later event.
     */
    public float dragOffsetX, dragOffsetY;
    public boolean dragStarted;
    /**
     * Copies made with MotionEvent.obtain while the dialog is not ready; the next event that
     * arrives once it is ready replays them in order.
     */
    public ArrayList<MotionEvent> pendingEvents = new ArrayList<MotionEvent>();
    public Controllable control;
    public GestureDetector gestureDetector;
    public View dialogView;
    public AlertDialog dialog;
    public Handler handler;
    public TextView warmLabel;
    public TextView coolLabel;
    public ProgressBar levelBar;
    public GradientDrawable background;
    public ImageView warmIcon;
    public ImageView coolIcon;
    public ImageView centerIcon;
    /**
     * Cleared each time bind installs a level listener and on every finger lift.
     */
    public boolean settled;
    /**
     * Level of the idle thumb drawn with coolIcon; swapped into level when a drag starts on the
     * center icon and saved back on lift.
     */
    public float savedLevel;
    public float labelX, labelY;
    public DimmerLevelListener levelListener;
    public ObjectAnimator levelAnimator;
    public View trackContainer;
    public ViewGroup sliderTrack;
    public View knob;
    public View divider;
    public TextView percentLabel;
    public FlexboxLayout buttonRow;
    /**
     * Set by run whenever a value reaches the control; onDismissPanel only notifies the domain
     * when it is true.
     */
    public boolean changed;
    // the sign flips the direction of the vertical slider
    public final float direction = 1;
    public SliderControl controlGroup;
    /**
     * Single slider view built by createSliderItems; null when the control group yields anything
     * other than exactly one FixtureControlView.
     */
    public FixtureControlView sliderItem;
    public boolean hasControl;
    public float level;
    /**
     * kelvin is the value sent in the color-temperature category, computed from level within the
     * minValue..maxValue range of the control.
     */
    public int kelvin, minValue, maxValue;
    public Domain domain;
    /**
     * When true the color-temperature label shows a percentage instead of kelvin, and no kelvin
     * end labels are written.
     */
    public boolean usesPercent = false;

    /**
     * Accepts "#RRGGBB" (full alpha) or "#RRGGBBAA" (alpha from the last two digits), e.g.
     * "#102030" gives 0xff102030 and "#10203080" gives 0x80102030; the keywords "warm" and "cool"
     * give fixed colors, and null or anything else gives 0, which callers treat as "no color".
     */
    public static int parseColor(final String value) {
        if (value == null) {
            return 0;
        }
        if (value.startsWith("#")) {
            final int length = value.length();
            final int alpha;
            if (length == 9) {
                alpha = UiUtils.parseInt(value.substring(7, 9), 16);
            } else if (length == 7) {
                alpha = 255;
            } else {
                return 0;
            }
            // The six color digits fill the low 24 bits and the alpha byte is shifted into the top
            // 8.
            return UiUtils.parseInt(value.substring(1, 7), 16) | alpha << 24;
        }
        if (value.equals("warm")) {
            return 0xfffac864;
        }
        if (value.equals("cool")) {
            return 0xffdce0ff;
        }
        return 0;
    }

    /**
     * Resolves the warmest or coldest label string of the fixture; a result that still starts with
     * "$" or is blank counts as missing, so callers fall back to style properties or kelvin
     * numbers.
     */
    public static String getTemperatureLabel(boolean warm, Fixture control) {
        if (control == null) {
            return null;
        }
        String s = control.resolveString(warm ?
                "$control_labeltemperaturewarmest" : "$control_labeltemperaturecoldest");
        if (s != null && s.startsWith("$"))
            s = null;
        if (s != null && s.trim().isEmpty())
            s = null;

        return s;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment already in the finished mode still has to return a dialog; it returns the
        // default one and posts a task that takes it, without building the slider views.
        if (mode == 7) {
            DeviceLog.info(this + " cancel immediately");
            final Dialog dialog = super.onCreateDialog(savedInstanceState);
            if (handler != null) {
                handler.post(new androidx.fragment.app.f(this, (ComponentDialog) dialog, 1));
            }
            return dialog;
        }
        final ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        // Inflated without a parent, so the layout params are set by hand; the layout listener
        // sizes the bar and panels once the first layout has real sizes.
        dialogView = casa.getLayoutInflater().inflate(R.layout.dimmer_view, null, true);
        dialogView.setLayoutParams(new FrameLayout.LayoutParams(params));
        this.dialogView.addOnLayoutChangeListener(this);
        final AlertDialog.Builder slot = new AlertDialog.Builder(casa, R.style.TransparentDialog);
        dialog = slot.create();
        // attach the content view without extra spacing
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.setCancelable(true);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        background = new GradientDrawable();
        dialog.getWindow().setBackgroundDrawable(background);
        dialog.setCanceledOnTouchOutside(true);
        // Pixels of drag that move level across its whole range, e.g. a bar_height of 50 px gives
        // 200 px, so a 50 px drag changes level by 0.25.
        dragRange = casa.getResources().getDimensionPixelOffset(R.dimen.bar_height) * 4;
        warmLabel = dialogView.findViewById(R.id.warm_label);
        ((GradientDrawable) warmLabel.getBackground().mutate()).setStroke(0, 0);
        coolLabel = dialogView.findViewById(R.id.cool_label);
        ((GradientDrawable) coolLabel.getBackground().mutate()).setStroke(0, 0);
        levelBar = dialogView.findViewById(R.id.levelBar);
        // Progress is in thousandths of level, so a level of 0.42 shows as 420.
        levelBar.setMax(1000);
        sliderTrack = dialogView.findViewById(R.id.slider_track);
        trackContainer = dialogView.findViewById(R.id.slider_track_container);
        knob = dialogView.findViewById(R.id.slider_knob);
        ((GradientDrawable) knob.getBackground()).setColor(UiUtils.getColor(casa, R.color.knob));
        ((GradientDrawable) knob.getBackground()).setStroke(0, 0);
        divider = dialogView.findViewById(R.id.divider);
        percentLabel = dialogView.findViewById(R.id.textBubble);
        percentLabel.getBackground().setColorFilter(new LightingColorFilter(0, UiUtils.getColor(casa, R.color.bubble)));
        upperPanel = dialogView.findViewById(R.id.topTracksView);
        lowerPanel = dialogView.findViewById(R.id.bottomTracksView);
        buttonRow = dialogView.findViewById(R.id.buttonRow);
        // Buttons are only built when bind supplied a control; a dialog opened by a plain drag has
        // no button row.
        if (hasControl) {
            buttonRow.setVisibility(View.VISIBLE);
            buttonRow.removeAllViews();
            final int leftCount = control.isTunable() ? 1 : 0;
            // buttons separated by dividers
            int buttonCount = Math.max(0, (controlGroup != null ? leftCount + 1 : leftCount) * 2 - 1);
            FrameLayout[] slots = new FrameLayout[buttonCount];
            int slotIndex = 0;
            if (leftCount != 0) {
                slots[slotIndex++] = UiUtils.createSlot(casa, R.string.controlSet, R.string.controlSet);
            }
            if (controlGroup != null) {
                if (leftCount != 0) {
                    slots[slotIndex++] = createDivider();
                }
                slots[slotIndex] = UiUtils.createSlot(casa, R.string.control_balance, R.string.control_balance);
            }
            for (int j = 0; j < buttonCount; j++) {
                buttonRow.addView(slots[j]);
                slots[j].setOnClickListener(this);
            }
            // Only the three-slot row, with two buttons and a divider, gets the extra layout
            // listener.
            if (buttonCount == 3) {
                buttonRow.addOnLayoutChangeListener(new TitleLayoutListener(this));
            }
        } else {
            buttonRow.setVisibility(View.GONE);
        }
        warmIcon = dialogView.findViewById(R.id.warm_icon);
        centerIcon = dialogView.findViewById(R.id.center_icon);
        coolIcon = dialogView.findViewById(R.id.cool_icon);
        return dialog;
    }

    /**
     * Builds a thin gray vertical line, at least 2 px wide and as tall as the row, wrapped in a
     * frame so it fits the flex row like the button slots.
     */
    private FrameLayout createDivider() {
        FrameLayout slot = new FrameLayout(casa);
        slot.setLayoutParams(new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout div = new LinearLayout(casa);
        div.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        div.setMinimumWidth(2);
        div.setBackgroundColor(UiUtils.getColor(casa, android.R.color.darker_gray));
        slot.addView(div);
        return slot;
    }

    @Override
    public final void show(FragmentManager manager, String tag) {
        // Skipped while another instance is showing or the activity is going away, so repeated
        // showDialog calls during a drag do nothing.
        if (dialogShowing || casa.isFinishingOrDestroyed()) {
            return;
        }
        dialogShowing = true;
        // Starts a separate thread running a PageRunnable for this fragment before the fragment is
        // added under the "sliderView" tag.
        new Thread(new PageRunnable(5, this)).start();
        UiUtils.showFragment(this, manager, "sliderView");
    }

    /**
     * Asks ControlsPage to build the views for controlGroup into a temporary list; only when
     * exactly one FixtureControlView results does it become sliderItem, formatted with no
     * decimals.
     */
    public final void createSliderItems(Controllable control) {
        ArrayList<PageCallback> items = new ArrayList<PageCallback>();
        Casa ctx = casa;
        SliderControl group = controlGroup;
        List<Unit> units = control.getUnits();
        SliderValueItem viewFactory = new SliderValueItem(units, group, 0);
        ControlsPage.addControlViews(ctx, null, group, viewFactory, true, null, null, items, null);
        if (items.size() == 1) {
            PageCallback c = items.get(0);
            if (c instanceof FixtureControlView) {
                sliderItem = (FixtureControlView) c;
                sliderItem.valueFormat = "%.0f";
            }
        }
    }

    /**
     * Sets the color-temperature mode and converts the current temperature into a level, e.g.
     * range 2700..6500 and 4600 K gives level 0.5 and kelvin 4600; an empty or reversed range
     * gives level 0 and kelvin minValue.
     */
    public final void applyRange(int[] range) {
        mode = 3;
        minValue = range[0];
        maxValue = range[1];
        int value = control.getColorTemperature();
        float denom = maxValue - minValue;
        if (denom > 0) {
            level = UiUtils.clamp((value - minValue) / denom);
        } else {
            level = 0;
        }
        kelvin = Math.round(minValue + level * (maxValue - minValue));
    }

    /**
     * Opens the dialog for an explicit control; it only chooses a mode while idle, and once the
     * dialog and handler exist it wires the level listener, gesture detector and animator. In any
     * other state it posts a task on ThrottledUpdater.handler.
     */
    public final void bind(Controllable control, SliderControl controlGroup) {
        if (mode == 1) {
            if (control == null) {
                return;
            }
            hasControl = true;
            this.control = control;
            this.controlGroup = controlGroup;
            if (controlGroup != null) {
                createSliderItems(control);
            } else {
                sliderItem = null;
            }
            int[] range = new int[2];
            int newMode;
            // The default is color temperature when the control reports a kelvin range, else the
            // single slider; a control with neither gets no dialog.
            if (control.getKelvinRange(range)) {
                newMode = 3;
            } else if (sliderItem != null) {
                newMode = 5;
            } else {
                return;
            }
            // the preference stores ControlTypes.categoryOf(mode)
            final int lastButton = casa.ui.preferences.getInt("lastbutton", -1);
            if (lastButton == 2 && control.getKelvinRange(range)) {
                newMode = 3;
            }
            if (lastButton == 4 && sliderItem != null) {
                newMode = 5;
            }
            // Each category branch sets mode and level before showDialog, so the views drawn later
            // start from the control's current value.
            switch (ControlTypes.categoryOf(newMode)) {
                case 2:
                    applyRange(range);
                    showDialog();
                    break;
                case 3:
                    mode = 4;
                    level = this.control.getAverageLevel();
                    showDialog();
                    break;
                case 4:
                    mode = 5;
                    level = sliderItem.level;
                    levelAtDrag = sliderItem.level;
                    savedLevel = sliderItem.level;
                    showDialog();
                    break;
            }
        }
        // Reached again on a later call once the dialog exists; only the three categories handled
        // by the buttons get the listener setup.
        if (mode != 7 && this.dialogView != null && handler != null) {
            switch (ControlTypes.categoryOf(mode)) {
                case 2:
                case 3:
                case 4:
                    break;
                default:
                    return;
            }
            settled = false;
            final List<Unit> units = this.control.getUnits();
            // The listener tracks the units' levels; in the dimming mode it follows the highest
            // max level of units that are not submitted, unknown or user-locked, e.g. eligible
            // units at 0.4 and 0.7 give 0.7, and none eligible gives 0.
            levelListener = new DimmerLevelListener(units) {
                @Override
                public void onLevelChanged() {
                    if (mode == 2) {
                        float target = Float.NaN;
                        for (final Unit unit : units) {
                            if (!unit.isSubmitted() && !unit.isUnknown() && !unit.isUserLocked()) {
                                target = Float.isNaN(target) ? unit.getMaxLevel() : Math.max(target, unit.getMaxLevel());
                            }
                        }
                        if (Float.isNaN(target)) {
                            target = 0;
                        }
                        // Only a real change updates level, the listener, the animator's target
                        // and levelAtDrag, so repeated equal reports leave an ongoing drag alone.
                        if (level != target) {
                            level = target;
                            levelListener.level = target;
                            ObjectAnimator animator = levelAnimator;
                            if (animator != null) {
                                animator.setFloatValues(target);
                            }
                            levelAtDrag = target;
                        }
                    }
                    super.onLevelChanged();
                }
            };
            // Registered with the domain here and removed in onDismissPanel, so each bind adds one
            // listener and each dismissal drops it.
            domain.addListener(levelListener);
            gestureDetector = new GestureDetector(dialogView.getContext(), levelListener);
            // Animates the listener's "level" property from 0 to 1 over two seconds; the animator
            // is only created here and is cancelled in onDismissPanel.
            levelAnimator = ObjectAnimator.ofObject(levelListener, "level", new FloatEvaluator(),
                    0f, 1f);
            levelAnimator.setDuration(2000L);
            updateButtons();
            return;
        }
        final Handler mainHandler = ThrottledUpdater.handler;
        if (mainHandler != null) {
            mainHandler.post(new androidx.fragment.app.f(this, control, 2));
        }
    }

    public final void onTouchDrag(MotionEvent event, Controllable source) {
        if (!domain.dimmerDisabled && source != null && event != null) {
            handleDrag(event, source);
        }
    }

    /**
     * Scene variant of the drag path: it handles horizontal dimming only, switching from idle to
     * dimming on the first move with level 1 if the scene is active and 0 otherwise.
     */
    public final void dispatchTouch(Scene control, MotionEvent event) {
        if (domain.dimmerDisabled || control == null || event == null) {
            return;
        }
        // Events are handled while idle or once the dialog and handler exist; in any other state
        // they are copied into the queue.
        if (mode == 1 || mode != 7 && dialogView != null && handler != null) {
            // The queue is swapped for a new list before replaying, so events queued again during
            // the replay land in the new list and are not lost in the loop.
            if (!pendingEvents.isEmpty()) {
                final ArrayList<MotionEvent> previousQueue = pendingEvents;
                pendingEvents = new ArrayList<MotionEvent>();
                for (final MotionEvent pendingEvent : previousQueue) {
                    dispatchTouch(control, pendingEvent);
                }
            }
            if (Float.isNaN(lastX)) {
                startX = lastX = event.getX();
                dragOffsetX = dragOffsetY = 0;
                dragStarted = false;
            } else {
                final float dx = event.getX() - dragOffsetX - lastX;
                lastX = event.getX() - dragOffsetX;
                if (mode == 1) {
                    mode = 2;
                    this.control = control;
                    level = control.isActive() ? 1 : 0;
                }
                if (dialogView != null && handler != null) {
                    refreshViews();
                    updateLevelFromDrag(dx);
                } else {
                    // Without a dialog yet the move is not applied; showDialog opens it and later
                    // events do the dimming.
                    showDialog();
                }
            }
        } else {
            pendingEvents.add(MotionEvent.obtain(event));
        }
    }

    /**
     * Adds the horizontal movement scaled by dragRange to level, e.g. level 0.5, dx 50 and
     * dragRange 200 give 0.75. Levels that round to 0 or 1000 thousandths snap to exactly 0 or 1.
     */
    public final void updateLevelFromDrag(float dx) {
        level = UiUtils.clamp(level + dx / dragRange);
        final int value = Math.round(1000f * level);
        if (value == 0) {
            level = 0;
        } else if (value == 1000) {
            level = 1;
        }
        levelBar.setProgress(value);
        // Window background is white with an alpha that follows level: round((0.6 +
        // 0.3*level)*256) gives 154 at level 0 and 230 at level 1.
        background.setColor(((Math.round((float) (level * 0.3 + 0.6) * 256f) & 0xff) << 24) + 0xffffff);
        // The bubble sits above the bar at the level's x position and is centered on it
        // horizontally.
        labelY = levelBar.getY() - ((ViewGroup.MarginLayoutParams) levelBar.getLayoutParams()).topMargin;
        labelX = levelBar.getX() + Math.round(level * levelBar.getWidth());
        percentLabel.setText(Math.round(100f * level) + "%");
        percentLabel.setTranslationX(labelX - percentLabel.getWidth() / 2f);
        percentLabel.setTranslationY(labelY - percentLabel.getHeight());
        percentLabel.bringToFront();
        // The value is sent to the control by run on the handler's thread, not on this one.
        handler.post(this);
    }

    /**
     * Moves the knob along the vertical track to the level, e.g. a 400 px track and level 0.25 put
     * its center 100 px below the track top. The label goes beside the track at that height, on
     * the left or, when mirrored, on the right.
     */
    public final void positionLabel(String text, boolean updateText) {
        final float h = trackContainer.getHeight();
        final float sy = trackContainer.getY();
        final float l = h * (direction > 0 ? level : 1 - level);
        knob.setY(sy - knob.getHeight() / 2f + l);
        knob.bringToFront();
        labelY = sliderTrack.getY() + sy + l;
        final int barMargin = ((ViewGroup.MarginLayoutParams) levelBar.getLayoutParams()).topMargin;
        labelX = sliderTrack.getX() + (mirrored ? sliderTrack.getWidth() + barMargin : -barMargin);
        if (updateText) {
            // The mirrored slider label is narrow, so words are stacked on separate lines.
            if (mirrored && mode == 5) {
                text = text.replace(' ', '\n');
            }
            percentLabel.setText(text);
            percentLabel.setTranslationX(labelX - (mirrored ? 0 : percentLabel.getWidth()));
            percentLabel.setTranslationY(labelY - percentLabel.getHeight() / 2f);
            percentLabel.bringToFront();
        }
        // While the center icon is the knob, the warm icon's height follows the knob offset in the
        // mirrored slider layout.
        if (mirrored && mode == 5) {
            if (knob == centerIcon) {
                warmIcon.getLayoutParams().height = Math.round(l);
            }
        }
    }

    /**
     * Main drag path: decides on the mode from the gesture's first moves, then moves level by the
     * drag in the axis of that mode. Events arriving before the dialog and handler exist are
     * queued, except while idle, since the first moves are what open the dialog.
     */
    public final void handleDrag(MotionEvent event, Controllable source) {
        if (mode != 1 && (mode == 7 || dialogView == null || handler == null)) {
            pendingEvents.add(MotionEvent.obtain(event));
            return;
        }
        if (!pendingEvents.isEmpty()) {
            final ArrayList<MotionEvent> previousQueue = pendingEvents;
            pendingEvents = new ArrayList<MotionEvent>();
            for (final MotionEvent pendingEvent : previousQueue) {
                onTouchDrag(pendingEvent, source);
            }
        }
        // The first event of a gesture only records where it began; movement is measured from the
        // second event on.
        if (Float.isNaN(lastX)) {
            startX = lastX = event.getX();
            startY = lastY = event.getY();
            dragOffsetX = dragOffsetY = 0;
            dragStarted = false;
            return;
        }
        final float dx = event.getX() - dragOffsetX - lastX;
        final float dy = event.getY() - dragOffsetY - lastY;
        lastX = event.getX() - dragOffsetX;
        lastY = event.getY() - dragOffsetY;
        if (mode == 1) {
            // The candidate mode is picked once per gesture: on-controls get the vertical level
            // mode, otherwise a kelvin range gives color temperature, then a single slider item,
            // else plain dimming only.
            if (pendingMode == 1) {
                control = source;
                int[] range = new int[2];
                if (source.isOn()) {
                    pendingMode = 4;
                    level = control.getAverageLevel();
                } else if (control.getKelvinRange(range)) {
                    usesPercent = source.isPushButton();
                    pendingMode = 3;
                    minValue = range[0];
                    maxValue = range[1];
                    int value = control.getColorTemperature();
                    float denom = maxValue - minValue;
                    if (denom > 0) {
                        // Unlike applyRange this level is not clamped and kelvin is not set until
                        // the first vertical move.
                        level = (value - minValue) / denom;
                    } else {
                        level = 0;
                    }
                } else {
                    controlGroup = UI.findControlPositionSetting(control);
                    if (controlGroup != null) {
                        createSliderItems(source);
                    }
                    if (controlGroup != null && sliderItem != null) {
                        pendingMode = 5;
                        level = sliderItem.level;
                    } else {
                        sliderItem = null;
                        pendingMode = 6;
                        level = control.getAverageLevel();
                    }
                }
            }
            if (pendingMode == 6) {
                mode = 2;
            } else {
                // vertical drags pick the pending mode, horizontal ones dim
                final float diffX = Math.abs(event.getX() - dragOffsetX - startX);
                final float diffY = Math.abs(event.getY() - dragOffsetY - startY);
                // Uses total movement from the start point, e.g. start (100,100) and now (104,130)
                // give dx 4 and dy 30: past the 10 px threshold and mostly vertical, so
                // pendingMode is used; under 10 px the gesture stays idle.
                if (Math.max(diffX, diffY) < 10) {
                    mode = 1;
                } else if (diffY > diffX) {
                    mode = pendingMode;
                } else {
                    mode = 2;
                }
                if (mode == 2) {
                    level = control.getAverageLevel();
                }
            }
        }
        // A control that cannot dim drops to the ignored mode, and that mode is kept for the rest
        // of the gesture since the choice above only runs while idle.
        if (mode == 2 && !control.isDimmable()) {
            mode = 6;
        }
        final int currentMode = mode;
        // Idle, finished and ignored gestures change nothing.
        if (currentMode == 1 || currentMode == 7 || currentMode == 6) {
            return;
        }
        if (dialogView != null && handler != null) {
            refreshViews();
            switch (ControlTypes.categoryOf(mode)) {
                case 1:
                    updateLevelFromDrag(dx);
                    break;
                case 2:
                    // Vertical movement maps to kelvin by linear interpolation, e.g. range
                    // 2700..6500 and level 0.5 give 4600; the cast truncates toward zero.
                    level = UiUtils.clamp(level + direction * dy / dragRange);
                    kelvin = (int) (minValue + level * (maxValue - minValue));
                    updateKelvinView();
                    handler.post(this);
                    break;
                case 3:
                    level = UiUtils.clamp(level + dy / dragRange);
                    updatePercentView();
                    handler.post(this);
                    break;
                case 4:
                    level = UiUtils.clamp(level + dy / dragRange);
                    // The slider path writes the level through the slider item instead of posting
                    // run, with the label text updated.
                    updateSliderLevel(true);
                    break;
            }
            return;
        }
        // Without a dialog yet, the move opens one instead of being applied, except for the
        // mirrored color-temperature case.
        if (!mirrored || currentMode != 3) {
            showDialog();
        }
    }

    /**
     * Ends a gesture: after a change it tells the domain's listeners which scenes or units
     * changed, then removes the level listener and resets the gesture state so the next drag
     * starts idle.
     */
    public final void onDismissPanel() {
        if (control != null && changed) {
            // For a scene, each of its member units is looked up in the scene's network, or in all
            // networks of its group, and every scene there holding that unit is reported once.
            if (control instanceof Scene) {
                final Scene scene = (Scene) control;
                final ArrayList<Scene> localScenes = new ArrayList<Scene>();
                for (final SceneMember sceneMember : (ArrayList<SceneMember>) scene.getSceneList()) {
                    final Unit unit = sceneMember.unit;
                    final ArrayList<Network2> allSites = new ArrayList<Network2>();
                    if (scene.network != null) {
                        allSites.add(scene.network);
                    } else if (scene.getNetworkGroup() != null) {
                        allSites.addAll(scene.getNetworkGroup().networks);
                    }
                    for (final Network2 network : allSites) {
                        final ArrayList<Scene> matches = network.getScenes();
                        final ArrayList<Scene> scenesContainingUnit = new ArrayList<Scene>();
                        for (final Scene candidate : matches) {
                            if (candidate.hasMember(unit)) {
                                scenesContainingUnit.add(candidate);
                            }
                        }
                        for (final Scene localScene : scenesContainingUnit) {
                            // The contains check keeps a scene that shares several units with the
                            // edited scene from being reported twice.
                            if (!localScenes.contains(localScene)) {
                                localScenes.add(localScene);
                            }
                        }
                    }
                }
                for (final Scene localScene : localScenes) {
                    domain.dispatchToListeners(21, localScene);
                }
            } else {
                // For any other control each of its units is reported.
                for (final Unit unit : (List<Unit>) control.getUnits()) {
                    domain.dispatchToListeners(13, unit);
                }
            }
        }
        if (levelListener != null) {
            domain.removeListener(levelListener);
            levelListener = null;
        }
        control = null;
        // NaN positions make the next event count as the start of a new gesture.
        startX = startY = lastX = lastY = Float.NaN;
        dragOffsetX = dragOffsetY = 0;
        dragStarted = false;
        pendingEvents.clear();
        mode = pendingMode = 1;
        changed = false;
        hasControl = false;
        controlGroup = null;
        sliderItem = null;
        if (levelAnimator != null) {
            levelAnimator.cancel();
            levelAnimator = null;
        }
    }

    /**
     * The first color is set as a solid color before the gradient colors, and the drawable is set
     * on the window again so it shows the new colors.
     */
    public final void setBackgroundColors(int[] colors) {
        // mutate gives the drawable state of its own before its colors change.
        background = (GradientDrawable) background.mutate();
        background.setColor(colors[0]);
        background.setColors(colors);
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawable(background);
        }
    }

    /**
     * Draws the semi-transparent idle thumb at savedLevel. A thumb without a height yet cannot be
     * placed, so it waits for layout through a listener instead.
     */
    public final void showIdleThumb() {
        coolIcon.setVisibility(View.VISIBLE);
        coolIcon.setAlpha(0.3f);
        if (coolIcon.getHeight() == 0) {
            coolIcon.addOnLayoutChangeListener(new LayoutReadyListener(this, 1));
            coolIcon.requestLayout();
        } else {
            // The knob is switched to coolIcon only for this one update and back to centerIcon, so
            // later drags move the center icon; level is left at savedLevel.
            level = savedLevel;
            knob = coolIcon;
            updateSliderLevel(true);
            knob = centerIcon;
        }
    }

    /**
     * Shows a text and a progress fraction on the bar, e.g. 0.42 becomes progress 420 of 1000;
     * without a dialog it only opens it.
     */
    public final void showLevelText(String value, float fraction) {
        if (dialogView == null || handler == null) {
            showDialog();
            return;
        }
        levelBar.setAlpha(0);
        warmLabel.setAlpha(0);
        coolLabel.setAlpha(0);
        sliderTrack.setAlpha(0);
        percentLabel.setAlpha(0);
        dialogView.setAlpha(1);
        warmLabel.setAlpha(1);
        levelBar.setAlpha(1);
        final int progress = Math.round(fraction * 1000f);
        levelBar.setProgress(progress);
        warmLabel.setText(value);
        background.setColor(0x80ffffff);
    }

    /** Calibration progress: the label and the progress text ("42 %") in the panel's warm label. */
    public final void setProgressText(String label, String progress) {
        if (dialogView == null || handler == null) {
            showDialog();
            return;
        }
        warmLabel.setText(progress == null ? label : label + " " + progress);
        warmLabel.setAlpha(1);
    }

    /**
     * Hides every slider part, then shows the set for the category of mode. Callers run it before
     * applying a drag, and also on each button change, because the same layout serves all modes.
     */
    public final void refreshViews() {
        levelBar.setAlpha(0);
        warmLabel.setAlpha(0);
        coolLabel.setAlpha(0);
        coolLabel.setVisibility(View.VISIBLE);
        sliderTrack.setAlpha(0);
        percentLabel.setAlpha(0);
        dialogView.setAlpha(1);
        dialogView.setOnTouchListener(this);
        final View pan1 = dialogView.findViewById(R.id.slider_pan1_container);
        pan1.setVisibility(View.GONE);
        final View pan2 = dialogView.findViewById(R.id.slider_pan2_container);
        pan2.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        final TextView sunset = dialogView.findViewById(R.id.sunset);
        sunset.setVisibility(View.GONE);
        final TextView noon = dialogView.findViewById(R.id.noon);
        noon.setVisibility(View.GONE);
        final TextView sunrise = dialogView.findViewById(R.id.sunrise);
        sunrise.setVisibility(View.GONE);
        final ImageView sunsetIcon = dialogView.findViewById(R.id.sunset_icon);
        sunsetIcon.setVisibility(View.GONE);
        final View leftTick = dialogView.findViewById(R.id.fit_sun_left);
        leftTick.setVisibility(View.GONE);
        final View rightTick = dialogView.findViewById(R.id.fit_sun_right);
        rightTick.setVisibility(View.GONE);
        final View centerTick = dialogView.findViewById(R.id.fit_sun_center);
        centerTick.setVisibility(View.GONE);
        warmIcon.setVisibility(View.GONE);
        centerIcon.setVisibility(View.GONE);
        coolIcon.setVisibility(View.GONE);
        // Outside the slider mode the icon knobs are swapped back for the regular track knob.
        if (mode != 5 && (knob == centerIcon || knob == coolIcon)) {
            knob = dialogView.findViewById(R.id.slider_knob);
            knob.setVisibility(View.VISIBLE);
        }
        switch (ControlTypes.categoryOf(mode)) {
            case 1:
                percentLabel.getBackground().setLevel(5000);
                levelBar.setAlpha(1);
                percentLabel.setAlpha(1);
                break;
            case 2: {
                // For one vendor both end labels get a larger text size and no padding.
                if (casa.domain.matchesVendor(Vendor.Flos)) {
                    warmLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                    coolLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                    warmLabel.setPadding(0, 0, 0, 0);
                    coolLabel.setPadding(0, 0, 0, 0);
                }
                warmLabel.setAlpha(1);
                coolLabel.setAlpha(1);
                sliderTrack.setAlpha(1);
                divider.setAlpha(0);
                percentLabel.setAlpha(1);
                percentLabel.getBackground().setLevel(mirrored ? 7500 : 2500);
                // Labels come first from the warmest and coldest strings of the unit's common
                // fixture, then from its style properties if either is missing, and last from the
                // kelvin range, e.g. "2700 K" and "6500 K", when both are missing and no percent
                // display is used.
                Fixture commonControl = ControlsPage.findCommonController(control.getUnits());
                String style1 = getTemperatureLabel(true, commonControl);
                String style2 = getTemperatureLabel(false, commonControl);
                if (style1 == null || style2 == null) {
                    if (commonControl != null) {
                        style1 = commonControl.getStyleProperty("warm-label", "$control_temperature");
                        style2 = commonControl.getStyleProperty("cool-label", "$control_temperature");
                    }
                }
                if (style1 == null && style2 == null && !usesPercent) {
                    style1 = String.format(Locale.US, "%d K", minValue);
                    style2 = String.format(Locale.US, "%d K", maxValue);
                }
                int labelColor = UiUtils.getColor(casa, R.color.label_background);
                int warmColor = 0;
                int coolColor;
                int warmTextColor;
                int coolTextColor;
                if (commonControl != null) {
                    // Colors missing from the style parse to 0; a missing warm or cool text color
                    // takes the general text-color, e.g. only cool-text-color set gives warm the
                    // text-color and cool its own.
                    warmColor = parseColor(commonControl.getStyleProperty("warm-color", "$control_temperature"));
                    coolColor = parseColor(commonControl.getStyleProperty("cool-color", "$control_temperature"));
                    warmTextColor = parseColor(commonControl.getStyleProperty("warm-text-color", "$control_temperature"));
                    final int parsedCoolText = parseColor(commonControl.getStyleProperty("cool-text-color", "$control_temperature"));
                    if (warmTextColor == 0 || parsedCoolText == 0) {
                        coolTextColor = parseColor(commonControl.getStyleProperty("text-color", "$control_temperature"));
                        if (warmTextColor == 0) {
                            warmTextColor = coolTextColor;
                        }
                        if (parsedCoolText != 0) {
                            coolTextColor = parsedCoolText;
                        }
                    } else {
                        coolTextColor = parsedCoolText;
                    }
                } else {
                    coolTextColor = 0;
                    coolColor = 0;
                    warmTextColor = 0;
                }
                // With a label the warm chip keeps its style color or falls back to
                // label_background; without one it gets the fixed warm color.
                if (style1 != null && !style1.isEmpty()) {
                    if (warmTextColor != 0) {
                        warmLabel.setTextColor(warmTextColor);
                    }
                    warmLabel.setText(style1);
                    if (warmColor == 0) {
                        warmColor = labelColor;
                    }
                } else if (warmColor == 0) {
                    warmColor = 0xfffac864;
                }
                // labelColor is reused for the cool chip: its style color or label_background when
                // labeled, else its style color or the fixed cool color.
                if (style2 != null && !style2.isEmpty()) {
                    if (coolTextColor != 0) {
                        coolLabel.setTextColor(coolTextColor);
                    }
                    coolLabel.setText(style2);
                    if (coolColor != 0) {
                        labelColor = coolColor;
                    }
                } else {
                    if (coolColor == 0) {
                        coolColor = 0xffdce0ff;
                    }
                    labelColor = coolColor;
                }
                ((GradientDrawable) warmLabel.getBackground()).setColor(warmColor);
                ((GradientDrawable) coolLabel.getBackground()).setColor(labelColor);
                break;
            }
            // Two end labels, colored like the knob, with the divider shown between them.
            case 3:
                warmLabel.setAlpha(1);
                coolLabel.setAlpha(1);
                ((GradientDrawable) warmLabel.getBackground()).setColor(UiUtils.getColor(casa, R.color.knob));
                ((GradientDrawable) coolLabel.getBackground()).setColor(UiUtils.getColor(casa, R.color.knob));
                sliderTrack.setAlpha(1);
                divider.setVisibility(View.VISIBLE);
                divider.setAlpha(1);
                break;
            case 4:
                warmLabel.setAlpha(0);
                coolLabel.setAlpha(0);
                coolLabel.setVisibility(View.GONE);
                sliderTrack.setAlpha(1);
                final ViewGroup sliderPanel = (ViewGroup) sliderTrack.getParent();
                sliderPanel.setClipChildren(false);
                final int lineColor = UiUtils.getColor(casa, R.color.slider_line);
                trackContainer.setBackgroundColor(lineColor);
                divider.setBackgroundColor(lineColor);
                // Fixed spacing of 17 dp in pixels, e.g. density 2 gives 34 px, so the panes and
                // divider are 8*34 = 272 px wide.
                final float spacing = 17 * casa.getResources().getDisplayMetrics().density;
                ViewGroup.LayoutParams params = divider.getLayoutParams();
                params.width = Math.round(8 * spacing);
                pan1.setVisibility(View.VISIBLE);
                pan1.setBackgroundColor(lineColor);
                pan1.getLayoutParams().width = Math.round(8 * spacing);
                pan2.setVisibility(View.VISIBLE);
                pan2.setBackgroundColor(lineColor);
                pan2.getLayoutParams().width = Math.round(8 * spacing);
                percentLabel.setAlpha(1);
                percentLabel.getBackground().setLevel(7500);
                float xPos = -9 * spacing;
                sunset.setVisibility(View.VISIBLE);
                sunset.setText(sliderItem.valueText.getText());
                sunset.setTranslationX(xPos);
                sunset.setTranslationY(-3 * spacing / 4);
                sunrise.setVisibility(View.VISIBLE);
                sunrise.setText(sliderItem.valueText.getText());
                sunrise.setTranslationX(xPos);
                sunrise.setTranslationY(2 * spacing / 3);
                // label the ends and the middle of the slider
                sliderItem.setLevel(0);
                sunset.setText(sliderItem.valueText.getText());
                sliderItem.setLevel(0.5f);
                noon.setText(sliderItem.valueText.getText());
                sliderItem.setLevel(1);
                sunrise.setText(sliderItem.valueText.getText());
                final int backgroundColor = UiUtils.getColor(casa, R.color.label_background);
                ((GradientDrawable) warmLabel.getBackground()).setColor(backgroundColor);
                ((GradientDrawable) coolLabel.getBackground()).setColor(backgroundColor);
                final float sizeFactor = 5.72f;
                sunsetIcon.setVisibility(View.VISIBLE);
                final float pad = -6.5f * spacing / 4;
                float padTop = pad + 4 * spacing / 5;
                sunsetIcon.setTranslationY(padTop);
                leftTick.setVisibility(View.VISIBLE);
                leftTick.setTranslationY(padTop);
                centerTick.setVisibility(View.VISIBLE);
                centerTick.setTranslationY(padTop);
                centerTick.setTranslationX(-sizeFactor * spacing / 2 + 3);
                rightTick.setVisibility(View.VISIBLE);
                rightTick.setTranslationY(padTop);
                rightTick.setTranslationX(sizeFactor * spacing / 2 - 3);
                warmIcon.setVisibility(View.VISIBLE);
                centerIcon.setVisibility(View.VISIBLE);
                if (knob == coolIcon) {
                    coolIcon.setVisibility(View.VISIBLE);
                    coolIcon.setAlpha(0.3f);
                }
                // Any knob other than the two icons is hidden and the center icon takes its place.
                if (knob != centerIcon && knob != coolIcon) {
                    knob.setVisibility(View.GONE);
                    knob = centerIcon;
                }
                break;
        }
    }

    /**
     * Sets a fixed background, moves the slider item to level and uses its formatted value text as
     * the label.
     */
    public final void updateSliderLevel(boolean updateText) {
        setBackgroundColors(new int[]{0xcc869da7, 0xcc869da7});
        sliderItem.setLevel(level);
        positionLabel(sliderItem.valueText.getText().toString(), updateText);
    }

    /**
     * Colors the background from the kelvin value and labels it in steps of 50 K, e.g. 4630
     * becomes "4600K"; in percent display level 0.5 shows "50%".
     */
    public final void updateKelvinView() {
        final int shade = UiUtils.shade(kelvin, 0.85f);
        setBackgroundColors(new int[]{shade, shade});
        final String label = usesPercent ?
                String.format(Locale.US, "%d%%", Math.round(level * 100.f + .2f)) :
                String.format(Locale.US, "%dK", kelvin - (kelvin % 50));
        positionLabel(label, true);
    }

    public final void showDialog() {
        show(casa.getSupportFragmentManager(), "sliderView");
    }

    /**
     * Splits level between the two labels, e.g. 0.25 shows 75 and 25, and fades the background
     * from top alpha 191 to bottom alpha 64. Levels that round to 0 or 100 percent snap to exactly
     * 0 or 1.
     */
    public final void updatePercentView() {
        final int percent = Math.round(level * 100);
        if (percent == 0) {
            level = 0;
        } else if (percent == 100) {
            level = 1;
        }
        final int part1 = 100 - percent;
        final int part2 = percent;
        warmLabel.setText(String.valueOf(part1));
        coolLabel.setText(String.valueOf(part2));
        final int topColor = 0xffffff | Math.round(255f * (1 - level + 0)) << 24;
        final int bottomColor = 0xffffff | Math.round(255f * (level + 0)) << 24;
        setBackgroundColors(new int[]{topColor, bottomColor});
        final float h = trackContainer.getHeight();
        final float sy = trackContainer.getY();
        // Same knob placement as positionLabel, without the direction flip.
        knob.setY(sy - knob.getHeight() / 2f + h * level);
    }

    /**
     * Highlights the button of the current mode and saves its category as "lastbutton", which bind
     * reads next time. It then redraws and waits for the track's next layout, since the knob
     * cannot be placed before the track has its size.
     */
    public final void updateButtons() {
        final int count = buttonRow.getFlexItemCount();
        for (int i = 0; i < count; i++) {
            final FrameLayout slot = (FrameLayout) buttonRow.getChildAt(i);
            final View child = slot.getChildAt(0);
            if (child instanceof TextView) {
                final TextView button = (TextView) child;
                // Slots are matched by their ids, the same string resource ids given to
                // UiUtils.createSlot in onCreateDialog.
                switch (slot.getId()) {
                    case R.string.controlSet:
                        button.setTextColor(mode == 3 ? UiUtils.selectedColor : 0xff767677);
                        break;
                    case R.string.control_balance:
                        button.setTextColor(mode == 5 ? UiUtils.selectedColor : 0xff767677);
                        break;
                }
            }
        }
        casa.ui.preferences.edit().putInt("lastbutton", ControlTypes.categoryOf(mode)).apply();
        refreshViews();
        trackContainer.addOnLayoutChangeListener(new LayoutReadyListener(this, 0));
        trackContainer.requestLayout();
    }

    /**
     * Stops the handler's looper so its thread ends, clears the static flag so another dialog may
     * open, and resets the gesture through onDismissPanel after the fragment is detached.
     */
    @Override
    public final void onDetach() {
        if (handler != null) {
            handler.getLooper().quit();
            handler = null;
        }
        dialogShowing = false;
        dialogView = null;
        super.onDetach();
        onDismissPanel();
        DeviceLog.info(this + "onDetach");
    }

    @Override
    public final void onClick(View view) {
        // Switching buttons sets the mode, reloads level from the control's kelvin range or the
        // slider item, and redraws through updateButtons.
        if (view.getId() == R.string.controlSet) {
            mode = 3;
            int[] range = new int[2];
            control.getKelvinRange(range);
            applyRange(range);
            updateButtons();
        } else if (view.getId() == R.string.control_balance) {
            mode = 5;
            level = sliderItem.level;
            updateButtons();
        }
    }

    /**
     * Runs once, on the dialog view's first layout, since it removes itself right away. The
     * window's platform "customPanel" background is cleared so only the gradient drawable shows.
     */
    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        v.removeOnLayoutChangeListener(this);
        final Dialog d = getDialog();
        if (d != null) {
            final int panelId = d.getContext().getResources().getIdentifier("customPanel", "id", "android");
            final View panel = d.findViewById(panelId);
            if (panel != null) {
                panel.setBackgroundColor(0);
            }
        }
        final DisplayMetrics dm = casa.getResources().getDisplayMetrics();
        final float factor = casa.isTabletLayout() ? 0.6f : 0.75f;
        // The bar is widened to a share of the screen width through negative margins, e.g. a 1080
        // px phone gives 810 px, so a 600 px bar gets indent 105 and loses 105 px of margin on
        // each side.
        final int displayWidth = Math.round(dm.widthPixels * factor);
        final int indent = (displayWidth - levelBar.getWidth()) / 2;
        if (indent != 0) {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) levelBar.getLayoutParams();
            lp.setMarginStart(lp.getMarginStart() - indent);
            lp.setMarginEnd(lp.getMarginEnd() - indent);
            levelBar.setLayoutParams(lp);
        }
        // Panel heights follow screen height, e.g. 2400 px at density 3 gives 720 - 291 = 429 px
        // for the lower panel and 429 - 51 = 378 px for the upper one.
        final int adjusted = Math.round(dm.heightPixels * 0.3f - dm.density * 97f);
        View target = upperPanel;
        int value = Math.round(adjusted - 17 * dm.density);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target.getLayoutParams();
        params.height = value;
        target.setLayoutParams(params);
        RelativeLayout.LayoutParams existingParams = (RelativeLayout.LayoutParams) lowerPanel.getLayoutParams();
        existingParams.height = adjusted;
        lowerPanel.setLayoutParams(existingParams);
    }

    /**
     * Pixels of drag for the full level range, set in onCreateDialog; zero until the dialog has
     * been created.
     */
    public float levelAtDrag;
    public int dragRange;
    public View upperPanel;
    public View lowerPanel;
    /**
     * When true the vertical label is placed right of the track and the slider text is stacked; it
     * also keeps the color-temperature case of handleDrag from opening the dialog.
     */
    public boolean mirrored;

    /**
     * Handles touches on the dialog view. Before bind has set up a gesture detector, a lift closes
     * the overlay through casa.ui; after that the detector gets each event first.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector == null) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
                casa.ui.closeOcchio();
                return false;
            }
        } else {
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
                settled = false;
                // The next finger's first move takes its own gap, so its drag goes on from this level.
                dragStarted = false;
                // Lifting the finger off the idle thumb stores its level and puts the center icon
                // back; posting run applies the value.
                if (knob == coolIcon) {
                    savedLevel = level;
                    knob = centerIcon;
                    handler.post(this);
                }
            }
        }
        final View dlg = dialogView;
        // Only move events on a visible dialog drive the drag; every other event is consumed and
        // ignored.
        if (dlg == null || dlg.getAlpha() <= 0.5 || event.getAction() != MotionEvent.ACTION_MOVE) {
            return true;
        }
        switch (ControlTypes.categoryOf(mode)) {
            case 3:
            case 1:
            case 2:
            case 4:
                if (!dragStarted) {
                    dragStarted = true;
                    dragOffsetX = event.getX() - lastX;
                    dragOffsetY = event.getY() - lastY;
                }
                if (control != null) {
                    // A drag that starts while the center icon is the knob continues from the
                    // saved thumb level, with the thumb as the knob.
                    if (knob == centerIcon) {
                        knob = coolIcon;
                        level = savedLevel;
                    }
                    handleDrag(event, control);
                }
                break;
        }
        return true;
    }

    /**
     * Runs on the handler posted to by the drag code and writes the current value to the control:
     * level, kelvin, alpha or the slider item, according to the mode's category. The ignored
     * category ends the gesture instead. changed is set so the dismissal reports the edit.
     */
    @Override
    public final void run() {
        final Controllable control = this.control;
        switch (ControlTypes.categoryOf(mode)) {
            case 1:
                if (control != null) {
                    control.setLevelValue(level);
                    changed = true;
                }
                break;
            case 2:
                if (control != null) {
                    control.setBrightness(kelvin);
                    changed = true;
                }
                break;
            case 3:
                if (control != null) {
                    control.setAlpha(level);
                    changed = true;
                }
                break;
            case 4:
                if (control != null) {
                    sliderItem.setLevel(level);
                    sliderItem.commitLevel();
                    changed = true;
                }
                break;
            case 6:
                onDismissPanel();
                break;
        }
    }

    /**
     * Used as the prefix of this class's log messages, e.g. in onDetach.
     */
    @Override
    public final String toString() {
        return "DimmerView: ";
    }
}
