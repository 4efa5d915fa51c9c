/*
 * Binds one fixture control, for a single unit or for a group of units, to a row of widgets and
 * keeps a normalized level in [0,1] as the shared value behind the slider, the value text and the
 * segment highlight. The constructor looks up the child views and chooses which widgets to show
 * from the derived control type. It reads the current value into level and registers for domain
 * events. Slider drags, the +/- buttons (including long-press repeat), segment taps, the toggle
 * and the value-entry dialog all go through setLevel, which clamps the value and redraws, and then
 * through commitLevel, which writes the value back to the unit state or the group. Model changes
 * come back through onUnitStateChanged and onSceneChanged, which hold off while the row is
 * selected, dragged or long-pressed so the slider does not jump under the finger. A parent
 * attached through attach receives colour pairs and active notifications, and refresh unregisters
 * the listener.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import app.ui.dialog.ShapedDialogBuilder;
import app.bluetooth.ListItem;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.log.DeviceLog;
import app.log.DialogClickListener;

import app.model.BallastFailureSensor;
import app.model.Bits128;
import app.model.ColorSourceControl;
import app.model.Controllable;
import app.model.Scene;
import app.model.Fixture;
import app.model.FixtureColorSource;
import app.model.FixtureControl;
import app.model.KeyRole;
import app.model.SensorControl;
import app.model.SliderControl;
import app.model.TemperatureControl;
import app.model.ThrottledUpdater;
import app.model.TxPowerTable;
import app.model.Unit;
import app.model.Vendor;

import org.json.JSONArray;
import org.json.JSONObject;

import types.ControlTypes;
import errors.ErrorLog;
import swipe.TaggedWrapper;
import listeners.LayoutChangeListener;
import androidx.constraintlayout.widget.ConstraintSet;

/**
 * One instance listens to all of its own widgets. The row layout's tag is set to this instance,
 * which is how onClick recognises a click on the row itself.
 */
public final class FixtureControlView extends EmptyEventListener implements PageCallback, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnLongClickListener {
    /**
     * When true, the colour-temperature text and the entry dialog work in percent instead of
     * kelvin. It is set from isPushButton of the unit or the group.
     */
    public boolean usesPercent;
    public final Unit fixture;
    public final Controllable fixtureGroup;
    public final FixtureControl control;
    public final Casa casa;
    public final int controlType;
    public final JSONArray segments;

    // UI
    public final TextView titleView;
    public final TextView nameView;
    public final ToggleButton toggle;
    public final TextView labelView;
    public final View touchTarget;
    public final ProgressBar progressBar;
    public final SeekBar slider;
    public final FlexboxLayout segmentLayout;
    public final ImageView decreaseButton;
    public final ImageView increaseButton;
    public final TextView valueText;
    public final Drawable thumbDrawable;
    public final ObjectAnimator progressAnimator;
    /**
     * Accent-filled drawable placed behind the chosen segment, while every other segment gets no
     * background.
     */
    public GradientDrawable selectedBackground;
    /**
     * Set only on the balance path of the constructor. It is the level at which both halves of the
     * balance read 100%. Levels above it reduce the upper share and levels below it reduce the
     * lower share.
     */
    public float minLevel;

    /// == -1 : touch started, no change yet
    /// == -2 : level is being dragged
    /// >= 0 : level before the first change of this touch

    public float dragStartLevel;

    /**
     * Hue, saturation and value of the current colour. For a two-channel colour the row stores the
     * channel it does not edit here, so it can rebuild the full colour from level.
     */
    public final float[] hsvBuffer = new float[] { 0, 0, 1 };
    /**
     * Both chromaticity coordinates. The coordinate chosen by channel always mirrors level after
     * setLevel or setXy.
     */
    public final PointF xyPoint = new PointF();
    /**
     * Stays null until setColor runs. setColor returns early when the colour equals this value.
     */
    public Integer colorValue;
    /**
     * 0 or 1: which of the two colour coordinates (hue/saturation or x/y) this row edits. For
     * every other control type it is always 0.
     */
    public final int channel;
    /**
     * Normalized position in [0,1]. setLevel keeps it clamped, the slider shows it as progress out
     * of 1000, and commitLevel converts it back to raw or physical values.
     */
    public float level;
    /**
     * Index of the highlighted segment, or -1 when the units' values match no segment or match
     * different segments.
     */
    public int segmentIndex;
    /**
     * Multiplier used by getMaxLevel to turn the range of a slider control without a mask into a
     * step count.
     */
    public float luxScale = 10.0F;
    /**
     * String.format pattern for slider values in the value text and the dialog hints. A control
     * description replaces it when present.
     */
    public String valueFormat = "%.1f";
    /**
     * Shared by the decrease and increase buttons.
     */
    public final TouchHandler touchListener = new TouchHandler(0, this);

    /**
     * Brightness control of the unit's mode. commitLevel also writes 0 or 1 into it for types 3
     * and 12.
     */
    public final ColorSourceControl secondaryControl;
    /**
     * True after setActive(this, true). While it is set, onUnitStateChanged ignores model updates
     * so a just-committed value is not overwritten.
     */
    public boolean selected;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. It blocks model-driven level
     * updates and makes canSendUpdates return false.
     */
    public boolean dragging;
    /**
     * Gates onLongClick and the repeating step loop in repeatStep. While it is set, model updates
     * do not move the level.
     */
    public boolean longPressActive;
    /**
     * Set by attach. commitLevel, setActive and canSendUpdates consult it.
     */
    public PageCallback parentControl;

    /**
     * Convenience form with no per-unit label and no segments.
     */
    public FixtureControlView(Unit fixture, FixtureControl control, View layout, ListItem group, Casa app) {
        this(fixture, control, layout, group, false, app, null);
    }

    /**
     * Pass segments to show a row of fixed choices instead of the slider and +/- buttons. Set
     * labelUnit to title the row with the unit's or group's own label for the control.
     */
    public FixtureControlView(Unit fixture, FixtureControl control, View layout, Controllable group, boolean labelUnit, Casa casa, JSONArray segments) {
        this.fixture = fixture;
        this.fixtureGroup = group;
        this.control = control;
        // Only when a unit is given, a sensor-like control of data type 16 with mask 1 is treated
        // as type 17. Every later branch in this class uses this derived type, not the control's
        // data type.
        this.controlType = fixture != null && control.isSensorLike() && control.getDataType() == 16 && control.getMask() == 1L
                ? 17
                : control.getDataType();
        this.secondaryControl = fixture != null ? fixture.mode.brightnessControl : null;
        this.casa = casa;
        this.segments = segments;

        String control_label = control.getDisplayName();
        String format = control.getDescription();
        // A non-null description replaces the default one-decimal pattern.
        if (format != null) {
            valueFormat = format;
        }

        // The tag is the marker that onClick checks with v.getTag() == this.
        layout.setTag(this);
        // Paired with refresh, which removes the listener again.
        casa.domain.addListener(this);

        String label = control_label;
        if (labelUnit) {
            if (fixture != null) {
                // A unit without a label of its own for the control shows the control's name,
                // as a group does (TaggedWrapper 26 gives the button decal, blank for the others).
                label = fixture.labelFor(control, 0, control_label);
            }
            else if (group != null) {
                // A group builds one label from all of its units.
                label = Unit.formatLabel(control, group.getUnits());
            }
        }

        // Any of these child views may be missing from a given layout. Each optional one is
        // null-checked before use.
        ConstraintLayout containerIcons = layout.findViewById(2131296556);
        titleView = layout.findViewById(2131296555);
        nameView = layout.findViewById(2131296558);

        if (titleView != null) {
            titleView.setText(label);
            // The title opens the rename dialog only for a labelled unit row, while the name view
            // opens it for a labelled unit row or a labelled group row.
            if (labelUnit && fixture != null) {
                titleView.setOnClickListener(this);
            }
        }

        if (nameView != null) {
            nameView.setText(label);
            if (labelUnit) {
               nameView.setOnClickListener(this);
            }
        }

        toggle = layout.findViewById(2131296565);
        touchTarget = layout.findViewById(2131296554);

        // A text target doubles as the label. An image target only gets the shared icon tint.
        if (touchTarget instanceof TextView) {
            labelView = (TextView) touchTarget;
        } else if (touchTarget instanceof ImageView) {
            labelView = null;
            ((ImageView) touchTarget).setColorFilter(veldenia.ambi.util.UiUtils.iconTint);
        } else {
            labelView = null;
        }

        progressBar = layout.findViewById(2131296552);
        slider = layout.findViewById(2131296557);
        ImageView iconView = layout.findViewById(2131296553);
        segmentLayout = layout.findViewById(2131296562);
        decreaseButton = layout.findViewById(2131296559);
        increaseButton =  layout.findViewById(2131296560);
        casa.ui.applyTintToAll(new View[] { decreaseButton, increaseButton }, false, true);
        valueText = layout.findViewById(2131296567);

        // The slider part needs both the slider and the name view. Without them, channel falls
        // back to 0 and there is no thumb or progress animator.
        if (slider != null && nameView != null) {

            // Progress runs 0..1000, so a level of 0.4567 shows as progress 457.
            slider.setMax(1000);

            boolean isHue = controlType == 4;
            boolean isColorXY = controlType == 5;

            // Hue/saturation and x/y colours are split over two rows, and the layout's id chooses
            // which channel this row edits.
            if (isColorXY || isHue) {
                int sublen = 2;
                int subidx = layout.getId();
                // Ids outside 0..1 fall back to channel 0.
                if (subidx < 0 || subidx > sublen - 1) subidx = 0;

                Controllable source = fixture != null ? fixture : group;

                // name of single channel

                int[] subname = isHue
                        ? new int[] { 2131820805, 2131820806 }
                        : new int[] { 2131820808, 2131820809 };
                String[] substys = isHue
                        ? new String[] { "control_colorHue", "control_colorSaturation" }
                        : new String[] { "control_colorX", "control_colorY" };
                // With a unit or group, the name comes from describe with the channel's resource
                // and key. Otherwise the plain string resource is used.
                if (source != null) {
                    nameView.setText(source.describe(subname[subidx], casa, substys[subidx]));
                } else {
                    nameView.setText(subname[subidx]);
                }

                channel = subidx;

                // icons for single channel

                if (!isHue || channel != 0) {
                    iconView.setImageDrawable(UiUtils.loadDrawable(casa.getResources(), 2131231143).mutate());
                } else {
                    Resources res = casa.getResources();
                    Bitmap icon_bitmap = BitmapFactory.decodeResource(res, 2131230972);
                    boolean align_vertically = casa.domain.matchesVendor(Vendor.Occhio);
                    // The strip keeps the full bitmap width. It is 1 pixel high when the domain
                    // matches the vendor and 2 pixels high otherwise.
                    int
                            x = 0,
                            y = 0,
                            w = icon_bitmap.getWidth(),
                            h = align_vertically ? 1 : 2;
                    icon_bitmap = Bitmap.createBitmap(icon_bitmap, x, y, w, h);
                    iconView.setImageDrawable(new BitmapDrawable(casa.getResources(), icon_bitmap));
                }
            } else {
                channel = 0;
                iconView.setImageDrawable(UiUtils.loadDrawable(casa.getResources(), 2131231143).mutate());
            }

            // Thumb alpha is changed during drags, so the drawable is kept for later access.
            thumbDrawable = ErrorLog.getDrawable(2131231291, casa);
            slider.setThumb(thumbDrawable);
            // Animates the slider's progress property. syncProgress replaces the target values
            // before each start.
            progressAnimator = ObjectAnimator.ofObject(slider, "progress", new IntEvaluator(), 0, 1000);
        } else {
            channel = 0;
            thumbDrawable = null;
            progressAnimator = null;
        }

        // The cases switch on the ordinal of the derived type, while several checks inside compare
        // the raw controlType.
        switch (ControlTypes.ordinal(controlType)) {

            case 19:
                // lowest level of the balance slider
                minLevel = (1.0F - 1.0F / getMaxLevel()) / 2.0F;
            case 1:
            case 2:
            case 3:
            case 4:
            case 10:
            case 11:
            case 15: {
                if (slider != null && nameView != null) {
                    // Segments replace the slider and the +/- buttons. When the segment layout is
                    // missing, neither is shown.
                    if (segments != null) {
                        if (segmentLayout != null) {
                            segmentLayout.setVisibility(View.VISIBLE);

                            // reposition nameView
                            ConstraintSet constraintSet = new ConstraintSet();
                            constraintSet.clone(containerIcons);
                            int nameId = nameView.getId();
                            int segId = segmentLayout.getId();
                            // Constants 6 and 7 are ConstraintSet START and END, so the name
                            // view's start and end are pinned to the segment row's start and end.
                            constraintSet.connect(nameId, 6, segId, 6);
                            constraintSet.connect(nameId, 7, segId, 7);
                            constraintSet.applyTo(containerIcons);

                            Resources res = casa.getResources();
                            DisplayMetrics metrics = res.getDisplayMetrics();
                            int dim = 2131231138;
                            float density = metrics.density;
                            // The frame around all segments: 9 dp corners, a stroke one density
                            // unit wide in the accent colour, and a white fill.
                            GradientDrawable gradientDrawable = (GradientDrawable) ErrorLog.getDrawable(dim, casa);
                            gradientDrawable.setCornerRadius(9 * density);
                            gradientDrawable.setStroke(Math.round(metrics.density), veldenia.ambi.util.UiUtils.accentColor);
                            gradientDrawable.setColor(Color.WHITE);
                            segmentLayout.setBackground(gradientDrawable);

                            // mutate keeps the accent fill from leaking into other drawables
                            // loaded from the same resource, including the frame built just above.
                            selectedBackground = (GradientDrawable) veldenia.ambi.util.UiUtils.loadDrawable(res, 2131231138).mutate();
                            selectedBackground.setCornerRadius(density * 8.5f);
                            selectedBackground.setStroke(0, 0);
                            selectedBackground.setColor(veldenia.ambi.util.UiUtils.accentColor);

                            // create segments
                            int len = segments.length();
                            // Null array entries add no child. Each child's tag holds its JSON
                            // object, which onClick reads for "value".
                            for (int i = 0; i < len; ++i) {
                                JSONObject segment = segments.optJSONObject(i);
                                if (segment != null) {
                                    FrameLayout segmentView = veldenia.ambi.util.UiUtils.inflateFrame(casa, 2131820635, i + 1);
                                    TextView textView = (TextView) segmentView.getChildAt(0);
                                    textView.setText(segment.optString("label"));
                                    textView.setTextColor(Color.BLACK);
                                    segmentView.setTag(segment);
                                    segmentView.setOnClickListener(this);
                                    segmentLayout.addView(segmentView);
                                }
                            }
                        }
                    } else {
                        // Without segments the row gets the slider, the icon, the +/- buttons and
                        // a clickable value text that opens the entry dialog.
                        slider.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.VISIBLE);
                        decreaseButton.setVisibility(View.VISIBLE);
                        increaseButton.setVisibility(View.VISIBLE);
                        // The buttons get click for single steps, long click for repeat, and the
                        // shared touch handler.
                        for (View view : new View[] { decreaseButton, increaseButton }) {
                            view.setOnClickListener(this);
                            view.setOnLongClickListener(this);
                            view.setOnTouchListener(touchListener);
                        }
                        valueText.setVisibility(View.VISIBLE);
                        valueText.setOnClickListener(this);
                    }
                    nameView.setVisibility(View.VISIBLE);
                    if (this.fixture != null) {
                        if (controlType == 3) {
                            usesPercent = fixture.isPushButton();
                        }

                        // A unit row reads its raw value from the unit state and converts it to a
                        // fraction with the control.
                        level = control.toFraction(control.readValue(fixture.getState()));
                    } else if (fixtureGroup != null) {
                        // A group row takes its level from the group aggregate that fits the type.
                        // Unlisted types start at 0.
                        switch (ControlTypes.ordinal(controlType)) {
                            case 1:
                                level = fixtureGroup.getAverageLevel();
                                break;

                            case 2: {
                                int[] range = new int[2];
                                fixtureGroup.getKelvinRange(range);
                                float value = fixtureGroup.getColorTemperature();
                                // Kelvin is mapped onto the group's range, e.g. range 2700..6500
                                // with 4600 K gives (4600 - 2700) / 3800 = 0.5.
                                level = (value - range[0]) / (range[1] - range[0]);
                                usesPercent = fixtureGroup.isPushButton();
                                break;
                            }

                            case 10:
                                level = fixtureGroup.getLevelStep();
                                break;

                            case 11:
                                level = fixtureGroup.getMaxLevel();
                                break;

                            case 15:
                                level = fixtureGroup.getAverageLevel();
                                break;

                            case 19:
                                level = fixtureGroup.getOpacity();
                                break;

                            default:
                                level = 0;
                                break;
                        }
                    } else {
                        level = 0;
                    }

                    // For colour rows the level read above is replaced by the one setColor or
                    // setXy derives for this channel.
                    if (controlType == 4) {
                        int rgb = fixture != null
                                ? fixture.getColor()
                                : fixtureGroup != null
                                ? fixtureGroup.getColor()
                                : 0;
                        setColor(rgb, null);
                    } else if (controlType == 5) {
                        PointF xy = fixture != null
                                ? fixture.getXY()
                                : fixtureGroup != null
                                ? fixtureGroup.getXY()
                                : null;
                        setXy(xy);
                    }

                    slider.addOnLayoutChangeListener(new LayoutChangeListener(2, this));

                    // Segment rows pick the segment matching the units' current values. When none
                    // matches, the level comes from the default value instead, e.g. default 50 in
                    // range 0..200 gives 0.25. A zero-width range gives 0 and avoids dividing by
                    // zero.
                    if (segments != null && selectSegment() < 0) {
                        // no segment matches: use the control's default value
                        float defaultValue = control.defaultValue;
                        SliderControl sliderControl = (SliderControl) control;
                        float min = sliderControl.rangeStart;
                        float range = sliderControl.rangeEnd - min;
                        setLevel(range == 0.0F ? 0.0F : UiUtils.clamp01((defaultValue - min) / range));
                    }
                    // No animation during construction, so the slider starts at its value.
                    updateValueText(false);

                    View temp_icon = layout.findViewById(2131296566);
                    // The temperature icon is shown only for raw types 11 and 20.
                    if (controlType != 11 && controlType != 20) {
                        temp_icon.setVisibility(View.GONE);
                    } else {
                        temp_icon.setVisibility(View.VISIBLE);
                    }

                    // Attached last, so the progress changes made during setup never reach
                    // onProgressChanged.
                    slider.setOnSeekBarChangeListener(this);
                }
                break;
            }

            // Read-only sensors and buttons: the toggle is hidden and the touch target carries the
            // value, which onUnitStateChanged fills in.
            case 6:
            case 7:
            case 8:
            case 9:
            case 14:
            case 17:
            case 18: {
                if (toggle != null) {
                    toggle.setVisibility(View.GONE);
                }
                touchTarget.setVisibility(View.VISIBLE);
                if (labelView != null) {
                    labelView.setTextColor(Color.BLACK);
                }
                onUnitStateChanged(fixture);

                // Raw types 18 and 19 become a pill-shaped accent button with corners of half its
                // minimum height. A group row takes its initial label and progress state from its
                // first unit.
                if (controlType == 19 || controlType == 18) {
                    if (fixture == null && fixtureGroup != null) {
                        List<Unit> units = fixtureGroup.getUnits();
                        if (units != null && !units.isEmpty()) {
                            onUnitStateChanged(units.get(0));
                        }
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    if (labelView != null) {
                        labelView.setTextColor(Color.WHITE);
                        GradientDrawable rect = new GradientDrawable();
                        rect.setShape(GradientDrawable.RECTANGLE);
                        rect.setColor(veldenia.ambi.util.UiUtils.accentColor);
                        int radius = labelView.getMinHeight() / 2;
                        DeviceLog.info("radius=" + radius);
                        rect.setCornerRadius(radius);
                        labelView.setBackground(rect);
                        labelView.setPaddingRelative(radius, 0, radius, 0);
                    }
                    // Type 19 reacts through a touch handler in mode 1. Type 18 uses onClick,
                    // which fires the pulse trigger.
                    if(controlType == 19){
                        touchTarget.setOnTouchListener(new TouchHandler(1, this));
                    }else{
                        touchTarget.setOnClickListener(this);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                break;
            }

            case 16: {
                toggle.setVisibility(View.VISIBLE);
                touchTarget.setVisibility(View.INVISIBLE);
                // The toggle is on when the raw value is positive, or when the group's average
                // level is positive.
                if (fixture != null) {
                    boolean value = control.readValue(fixture.getState()) > 0L;
                    toggle.setChecked(value);
                } else if (fixtureGroup != null) {
                    toggle.setChecked(fixtureGroup.getAverageLevel() > 0.0F);
                }
                toggle.setOnCheckedChangeListener(this);
                layout.setOnClickListener(this);

                // The layout's first child is treated as a RelativeLayout, and only its top and
                // bottom padding is cleared.
                RelativeLayout iconLayout = (RelativeLayout) ((ViewGroup) layout).getChildAt(0);
                iconLayout.setPaddingRelative(iconLayout.getPaddingStart(), 0, iconLayout.getPaddingEnd(), 0);
                break;
            }

            case 20: {
                updateLuxText();
                break;
            }

            case 21: {
                updatePresenceText();
                break;
            }

            default:
                break;
        }

        // Row clicks on type 15 reach onClick as the row itself, which sends the sensor command.
        if (controlType == 15) {
            layout.setOnClickListener(this);
        }

        if (slider != null) {
            // Queues DeferredPageAction2 with code 1 at zero delay. onStopTrackingTouch queues the
            // same action after each drag.
            veldenia.ambi.util.UiUtils.runDelayed(0, casa, new DeferredPageAction2(this, 1));
        }
    }

    /**
     * Redraws the slider and value text from level. The animate flag only affects the progress
     * change made through syncProgress.
     */
    public final void updateValueText(boolean animate) {

        if (slider == null) {
            return;
        }

        syncProgress(animate);

        int round = Math.round(level * 1000);
        slider.setProgress(round);

        // Default text is a percent with one decimal, e.g. level 0.456 gives "45.6 %".
        String text = String.format(Locale.US, "%.1f %%", level * 100);

        switch (ControlTypes.ordinal(controlType)) {
            case 10:
            case 19: {
                if (controlType == 11) {
                    text = String.format(Locale.US, "%.1f", level * 100);
                } else {
                    // Balance text: levels within 0.003 of minLevel read 100% on both sides. With
                    // minLevel 0.495, level 0.7475 gives upper round((1 - 0.2525 / 0.505) * 100) =
                    // 50, so "50% / 100%". Level 0.2475 gives lower round(24.75 / 0.495) = 50, so
                    // "100% / 50%".
                    int upper = level <= minLevel + 0.003f
                            ? 100
                            : Math.round((1 - (level - minLevel) / (1.0f - minLevel)) * 100);
                    int lower = !(level >= minLevel - 0.003f)
                            ? Math.round(level * 100 / minLevel)
                            : 100;
                    text = upper + "% / " + lower + "%";
                }
                break;
            }

            case 15: {
                SliderControl sliderControl = (SliderControl) control;
                float min = sliderControl.rangeStart;
                // Maps level onto the slider's physical range, e.g. rangeStart 10, rangeEnd 30 and
                // level 0.25 give 15, shown as "15.0" plus the unit with the default pattern.
                float level = (sliderControl.rangeEnd - min) * this.level + min;
                text = String.format(Locale.US, this.valueFormat, level);
                text = text + " " + sliderControl.getUnit();
                break;
            }

            case 2: {
                if (usesPercent) {
                    // The 0.2 bias lifts half-way values, e.g. level 0.496 gives round(49.8) = 50
                    // %.
                    text = Math.round(level * 100 + 0.2f) + " %";
                } else {
                    TemperatureControl temperatureControl = (TemperatureControl) control;
                    int min = temperatureControl.minKelvin;
                    int temp = Math.round((temperatureControl.maxKelvin - min) * this.level + min);
                    int b = temp % 50;
                    // Rounds to the nearest 50 K. With range 2700..6500 and level 0.3: 2700 + 1140
                    // = 3840, remainder 40 is at least 25, so 3850 K.
                    temp += b < 25 ? -b : (50 - b);
                    text = temp + " K";
                }
                break;
            }

            case 3: {
                int color = colorValue;
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                if (channel == 1) {
                    text = String.format(Locale.US, "%.1f %%", hsv[1] * 100);
                } else {
                    // The hue row shows the colour's own hue when it has saturation and level is
                    // below 0.999, and otherwise level * 360. The result is capped at 359 so a
                    // full slider does not read 360.
                    text = "" + Math.min(359, hsv[1] > 0 && this.level < 0.999 ? Math.round(hsv[0]) : Math.round(this.level * 360));
                }
                break;
            }

            case 4: {
                float value = channel == 0 ? xyPoint.x : xyPoint.y;
                DeviceLog.info("value=" + value);
                // x or y is rounded to three decimals, e.g. 0.31268 shows "0.313".
                text = String.format(Locale.US, "%.3f", Math.round(value * 1000) / 1000.0f);
                break;
            }

            default:
                break;
        }

        valueText.setText(text);

        // Highlights the child at segmentIndex with the accent background and white text, and
        // resets every other child.
        if (segmentLayout != null) {
            int index = segmentIndex;
            int n = segmentLayout.getChildCount();
            for (int i = 0; i < n; ++i) {
                FrameLayout view = (FrameLayout) segmentLayout.getChildAt(i);
                view.setBackground(index == i ? selectedBackground : null);
                TextView textView = (TextView) view.getChildAt(0);
                textView.setTextColor(index == i ? Color.WHITE : Color.BLACK);
            }
        }
    }

    /**
     * Does nothing when the progress already matches. Otherwise it jumps, or animates over 300 ms
     * from the current progress to round(level * 1000).
     */
    public final void syncProgress(boolean animate) {
        int n = 1000;
        int progress = Math.round(level * n);
        SeekBar slider = this.slider;
        if (slider.getProgress() != progress) {
            if (animate) {
                int[] objectArray = new int[] { progress };
                ObjectAnimator objectAnimator = this.progressAnimator;
                objectAnimator.setIntValues(objectArray);
                objectAnimator.setDuration(300);
                objectAnimator.start();
            } else {
                slider.setProgress(progress);
            }
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        if (longPressActive) {
            if (view == decreaseButton || view == increaseButton) {
                repeatStep(view, 1);
                return true;
            }
        }
        return false;
    }

    /**
     * Set color.
     *
     * @param value new color
     * @param hsv HSV values of the color, or null to derive them from value
     */
    public final void setColor(int value, float[] hsv) {

        // An unchanged colour keeps the current level, so the slider does not move when the model
        // echoes back the same colour.
        Integer _this = colorValue;
        if (_this != null && _this.intValue() == value) {
            return;
        }

        float[] reference_array = hsvBuffer;
        if (hsv == null) {
            Color.colorToHSV(value, reference_array);
        } else {
            System.arraycopy(hsv, 0, reference_array, 0, hsvBuffer.length);
        }

        // Grey and black have hue 0 and saturation 0. Setting hue 180 puts the hue row mid-slider
        // instead of at the far end.
        if (reference_array[0] == 0 && reference_array[1] == 0) {
            reference_array[0] = 180;
        }

        this.colorValue = value;
        // The saturation row takes saturation directly. The hue row takes hue / 360, e.g. hue 90
        // gives level 0.25.
        this.level = veldenia.ambi.util.UiUtils.clamp01(channel == 1 ? reference_array[1] : reference_array[0] / 360.0f);
    }

    public final void setXy(PointF newXY) {
        // A null point is stored as (0, 0). The level is recomputed from this row's coordinate
        // only when the point changes.
        if (!xyPoint.equals(newXY)) {
            if (newXY != null) {
                xyPoint.set(newXY);
            } else {
                xyPoint.set(0, 0);
            }
            level = veldenia.ambi.util.UiUtils.clamp01(channel == 0 ? xyPoint.x : xyPoint.y);
        }
    }

    /**
     * Stores the value of the other channel from a touch event.
     *
     * @param values new color values over [0,1]
     */
    public final void applyColorFromTouch(float[] values) {
        // Only the coordinate this row does not edit is stored, so the row's own level is left
        // alone. The saturation row stores hue as 360 * values[0], capped at 359.7647, and the hue
        // row stores the saturation values[1].
        if (controlType == 4) {

            int index = channel == 1 ? 0 : 1;
            float value = channel == 1
                    ? Math.min(360 * values[0], 359.7647f)
                    : values[1];

            hsvBuffer[index] = value;

        } else {

            if (channel == 0) {
                xyPoint.y = values[1];
            } else {
                xyPoint.x = values[0];
            }

        }
    }

    /**
     * The raw value is offset by one so that 0 means no reading: raw 101 shows "100 lux", and raw
     * 0 shows a dash placeholder.
     */
    public final void updateLuxText() {
        TextView view = titleView;
        if (view == null) {
            return;
        }
        Unit fix = fixture;
        if (fix == null) {
            return;
        }
        FixtureControl ctrl = control;
        if (ctrl == null) {
            return;
        }
        long value = ctrl.readValue(fix.getState());

        if (value > 0) {
            view.setText(ctrl.getDisplayName() + "     " + (value - 1) + " lux");
        } else {
            view.setText(ctrl.getDisplayName() + "     [ ➖ ]");
        }

    }

    @Override
    public final void onSceneChanged(Scene entity) {
        Controllable group = this.fixtureGroup;
        if (group != null && group == entity && !dragging && !longPressActive) {
            int type = controlType;
            if (type == 4 || type == 5) {
                PointF xy = null;
                Unit fixture = this.fixture;
                if (type == 4) {
                    setColor(fixture != null ? fixture.getColor() : group != null ? group.getColor() : 0, null);
                } else {
                    if (fixture != null) {
                        xy = fixture.getXY();
                    } else if (group != null) {
                        xy = group.getXY();
                    }
                    setXy(xy);
                }
                updateValueText(canSendUpdates());
            }
        }
    }

    /**
     * True only when not dragging and with no active parent. Callers use it as the animate flag
     * for the slider.
     */
    public final boolean canSendUpdates() {
        if (!dragging) {
            PageCallback callback = this.parentControl;
            if (callback == null || !callback.isActive()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Finds the segment whose min..max contains the units' raw value and sets level from the value
     * read. It returns -1 when there are no segments, no source, no units, or when units disagree.
     */
    public final int selectSegment() {
        int result = -1;
        JSONArray segments = this.segments;
        if (segments == null) {
            return -1;
        }

        // select segment of the set value

        Controllable ctrlSource = this.fixture;
        if (ctrlSource == null) {
            ctrlSource = fixtureGroup;
        }
        if (ctrlSource == null) {
            return -1;
        }

        FixtureControl ctrl = this.control;

        // With no units the loop reads nothing, the level falls back to the control's default, and
        // the index stays -2, giving -1.
        long value = ctrl.defaultValue;
        Iterator iterator = ctrlSource.getUnits().iterator();
        int index = -2;
        int previous = -2;

        while (true) {
            if (!iterator.hasNext()) {
                index = previous;
                break;
            }
            value = ctrl.readValue(((Unit) iterator.next()).getState());
            int n = segments.length();
            int i = 0;

            while (true) {
                if (i >= n) {
                    DeviceLog.info("deselect for value:" + value);
                    i = -1;
                    break;
                }
                JSONObject segment = segments.optJSONObject(i);
                if (segment != null &&
                        value >= (long) segment.optInt("min") &&
                        value <= (long) segment.optInt("max")) {
                    DeviceLog.info("segment of value:" + value + " = " + i);
                    break;
                }
                ++i;
            }

            // units in different segments select none
            if (previous != -2 && i != previous) {
                break;
            }

            previous = i;
        }

        if (index >= 0) {
            result = index;
        }

        segmentIndex = result;
        // Level follows the last unit read, even when no segment was selected.
        setLevel(ctrl.toFraction(value));

        return result;
    }

    /**
     * Writes level back to the model. Without segments it first marks the row selected through
     * setActive, which shields the row from echoed state changes.
     */
    public final void commitLevel() {
        if (segments == null) {
            setActive(this, true);
        }
        int type = controlType;
        Unit fixture = this.fixture;
        Controllable source = fixture;
        Controllable group = this.fixtureGroup;
        if (type == 4) {
            // Colour types send the whole colour and pass this row's pair on to the parent: (hue /
            // 360, saturation) for hue, or (x, y) for xy.
            veldenia.ambi.util.UiUtils.sendColor(colorValue, source == null ? group : source);
            float[] hsv = getHsvValues();
            parentControl.setColors(this, new float[] { hsv[0] / 360.0F, hsv[1] });
            return;
        }
        if (type == 5) {
            if (source == null) {
                source = group;
            }
            if (source != null) {
                PointF xy = xyPoint;
                source.setXY(xy.x, xy.y);
                parentControl.setColors(this, new float[] { xy.x, xy.y });
            }
            return;
        }
        if (source != null) {
            // The new value is written into state.copy(), not into the unit's state, and setState
            // then applies the result.
            Bits128 state = fixture.getState();
            Bits128 newState = state != null ? state.copy() : null;
            FixtureControl ctrl = this.control;
            ctrl.writeValue(ctrl.toRawValue(level), newState);
            FixtureControl secondary = this.secondaryControl;
            // Colour temperature also writes 0 and white writes 1 into the mode's brightness
            // control, within the same state update.
            if (secondary != null) {
                if (type == 3) {
                    FixtureColorSource colorSource = FixtureColorSource.FixtureColorSourceTemperature;
                    secondary.writeValue(0, newState);
                } else if (type == 12) {
                    FixtureColorSource colorSource = FixtureColorSource.FixtureColorSourceTemperature;
                    secondary.writeValue(1, newState);
                }
            }
            fixture.setState(newState, null);
        } else if (group != null) {
            // Groups receive level through the setter for the type. Kelvin is mapped onto the
            // group's range, e.g. level 0.5 over 2700..6500 gives 4600. Volume and fade levels go
            // through quantize before setAlpha.
            switch (ControlTypes.ordinal(type)) {
                case 1:
                case 15:
                    group.setLevelValue(level);
                    break;

                case 2: {
                    int[] range = new int[2];
                    group.getKelvinRange(range);
                    int min = range[0];
                    group.setBrightness(Math.round(level * (range[1] - min) + min));
                    break;
                }

                case 10:
                    group.setVolume(level);
                    break;

                case 11:
                    group.setFade(level);
                    group.setAlpha(quantize(level));
                    break;

                case 19:
                    group.setAlpha(quantize(level));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Number of steps across the full level range, used by the +/- buttons, scaleStep and
     * quantize. Hue gives 360, saturation 100, xy 1000, type 20 gives 63, and other types default
     * to 100 unless handled below.
     */
    public final float getMaxLevel() {
        int ct = controlType;
        if (ct == 4) {
            return channel != 1 ? 360 : 100;
        }

        if (ct == 5) {
            return 1000;
        }

        if (ct == 20) {
            return 63;
        }

        Controllable group = fixtureGroup;
        Unit fixture = this.fixture;
        if (fixture != null || group != null) {
            FixtureControl ctrl = control;
            if (ct == 16) {
                // A slider control uses its mask as the step count when the mask is positive, and
                // otherwise its range times luxScale, e.g. 0..25 with scale 10 gives 250.
                return ((SliderControl)ctrl).getMask() > 0
                        ? ((SliderControl)ctrl).getMask()
                        : (((SliderControl)ctrl).rangeEnd - ((SliderControl)ctrl).rangeStart) * this.luxScale;
            }

            if (fixture != null) {
                if (ct == 2) {
                    return ctrl.getMask();
                }
            }
            else if (group != null) {
                if (ct == 2) {
                    return 255;
                }
            }
        }

        return 100;
    }

    /**
     * Converts a value typed in display units back to a level and commits it. For example, kelvin
     * 4600 over 2700..6500 gives (4600 - 2700) / 3800 = 0.5.
     */
    public final void setValue(float value) {
        int type = controlType;
        int ordinal = ControlTypes.ordinal(type);
        FixtureControl ctrl = this.control;
        float range = 100.0F;
        float min = 0.0F;
        if (ordinal != 2) {
            if (ordinal == 3) {
                if (channel != 1) {
                    range = 360.0F;
                }
            } else if (ordinal == 4) {
                range = 1.0F;
            } else if (ordinal == 15) {
                SliderControl sliderControl = (SliderControl) ctrl;
                min = sliderControl.rangeStart;
                range = sliderControl.rangeEnd - min;
            }
        } else if (!usesPercent) {
            if (fixture != null) {
                TemperatureControl temperatureControl = (TemperatureControl) ctrl;
                min = temperatureControl.minKelvin;
                range = temperatureControl.maxKelvin - min;
            } else {
                Controllable group = this.fixtureGroup;
                if (group != null) {
                    int[] bounds = new int[2];
                    // When the group reports no kelvin range, the default 0..100 mapping is kept.
                    if (group.getKelvinRange(bounds)) {
                        min = bounds[0];
                        range = bounds[1] - min;
                    }
                }
            }
        }
        if (type == 20) {
            float fraction = veldenia.ambi.util.UiUtils.clamp01(value / range);
            // The balance value is a percent for the half the level is currently on. With minLevel
            // 0.495 and an upper-half level, 50 gives 1 - 0.505 * 0.5 = 0.7475, which quantize
            // then snaps to the step grid.
            setLevel(quantize(level > minLevel - 0.003F ? 1.0F - (1.0F - minLevel) * fraction : fraction * minLevel));
        } else {
            setLevel((value - min) / range);
        }
        commitLevel();
    }

    /**
     * One step of the long-press repeat. Once longPressActive is cleared, it only commits a final
     * time and stops the loop.
     */
    public final void repeatStep(View view, float scale) {
        if (!longPressActive) {
            this.dragging = false;
            this.commitLevel();
            return;
        }

        this.dragging = false;

        if (view == decreaseButton) {
            float maxLevel = getMaxLevel();
            int steps = scaleStep(scale);
            // Steps on the getMaxLevel grid, e.g. max 100, level 0.37 and one step give (37 - 1) /
            // 100 = 0.36.
            setLevel((Math.round(maxLevel * level) - steps) / maxLevel);
            commitLevel();
        } else if (view == increaseButton) {
            float maxLevel = getMaxLevel();
            int steps = scaleStep(scale);
            setLevel((Math.round(maxLevel * level) + steps) / maxLevel);
            commitLevel();
        }

        // Posts a ScaleStepper for the same view and scale on the ThrottledUpdater handler 400 ms
        // later.
        ThrottledUpdater.handler.postDelayed(new ScaleStepper(this, view, scale), 400);
    }

    /**
     * Converts a step count into getMaxLevel units. Only type 3 scales it, so one step equals 50
     * K.
     */
    public final int scaleStep(float step) {
        int scaledStep;

        if (controlType == 3) {
            scaledStep = 0;
            if (fixture != null) {
                TemperatureControl temperatureControl = (TemperatureControl) control;
                scaledStep = (temperatureControl).maxKelvin - (temperatureControl).minKelvin;
            } else if (fixtureGroup != null) {
                int[] range = new int[2];
                if (fixtureGroup.getKelvinRange(range)) {
                    scaledStep = range[1] - range[0];
                }
            }
            // one step is 50 K
            if (scaledStep > 0) {
                // For example, a span of 3800 K has 76 steps of 50 K. With max level 100 and step
                // 1 that gives round(100 / 76) = 1, while a 2000 K span gives round(2.5) = 3.
                scaledStep = Math.round(getMaxLevel() * step / (scaledStep / 50.0f));
                return scaledStep;
            }
        }

        // Other types, or a kelvin span of zero, just round the step.
        scaledStep = Math.round(step);
        return scaledStep;
    }

    /**
     * The single entry for level changes from the UI and the model. It clamps the value, ignores
     * no-op changes, keeps the colour caches in step and redraws, but does not commit.
     */
    public final void setLevel(float newLevel) {
        float oldLevel = level;
        float clamped = veldenia.ambi.util.UiUtils.clamp01(newLevel);
        if (Math.abs(oldLevel - clamped) > 0) {
            level = clamped;
            if (controlType == 4) {
                // The hue/saturation colour is rebuilt from level plus the stored other channel,
                // so colorValue always matches what commitLevel sends.
                float[] hsv = getHsvValues();
                int color = Color.HSVToColor(hsv);

                Integer _this = colorValue;
                if (_this == null || _this.intValue() != color) {
                    colorValue = color;
                }
            } else if (controlType == 5) {
                if (channel == 0) {
                    xyPoint.x = clamped;
                } else {
                    xyPoint.y = clamped;
                }
            }

            // Animates unless the user is dragging or the parent is active.
            updateValueText(canSendUpdates());
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean on) {

        if (fixture != null) {
            Bits128 state = fixture.getState();
            Bits128 newState = state != null ? state.copy() : null;
            float value = on ? 1 : 0;
            control.writeValue(control.toRawValue(value), newState);
            fixture.setState(newState, null);
        } else if (fixtureGroup != null) {
            fixtureGroup.setLevelValue(on ? 1 : 0);
        }
    }

    @Override
    public final void setColors(PageCallback callback, float[] values) {
        int type = controlType;

        if (type == 4 || type == 5) {

            if (type == 4) {
                float[] hsv = new float[] { Math.min(360 * values[0], 359.7647f), values[1], 1 };
                int color = Color.HSVToColor(hsv);

                if (callback instanceof ColorWheelView) {
                    setColor(color, hsv);
                } else {
                    applyColorFromTouch(values);
                }
            } else {
                if (callback instanceof ColorWheelView) {
                    setXy(new PointF(values[0], values[1]));
                } else {
                    applyColorFromTouch(values);
                }
            }

            updateValueText(canSendUpdates());
        }
    }

    /**
     * Raw value is turned into a presence state through txPowerFromIndex. The fixture mode's
     * custom labels take priority over the symbol fallbacks, and unlisted states show only the
     * control name.
     */
    public final void updatePresenceText() {
        TextView view = this.titleView;
        if (view == null) {
            return;
        }

        Unit fix = this.fixture;
        if (fix == null) {
            return;
        }

        FixtureControl ctrl = this.control;
        if (ctrl == null) {
            return;
        }

        Fixture fixtureType = fix.mode;
        if (fixtureType == null) {
            return;
        }

        long value = ctrl.readValue(fix.getState());
        int level = TxPowerTable.txPowerFromIndex((int) value);
        String label;

        switch (ControlTypes.ordinal(level)) {
            case 0: {
                label = fixtureType.getCustomLabel("$presence_label_inactive");
                if (label == null) {
                    label = "[ ➖ ]";
                }
                break;
            }

            case 1:
            case 2: {
                label = fixtureType.getCustomLabel("$presence_label_active");
                if (label == null) {
                    label = "  ✅  ";
                }
                break;
            }

            default: {
                label = null;
                break;
            }
        }

        if (label != null) {
            view.setText(ctrl.getDisplayName() + "     " + label);
        } else {
            view.setText(ctrl.getDisplayName());
        }
    }

    /**
     * Handled in order: segment tap, row click, pulse trigger, +/- step, rename dialog from the
     * title or name, and value-entry dialog from the value text.
     */
    @Override
    public final void onClick(View v) {
        FixtureControl ctrl = this.control;
        if (v.getTag() instanceof JSONObject) {
            // Segment taps take the index from the view id minus one and the level from the
            // segment's "value", defaulting to 0.
            segmentIndex = v.getId() - 1;
            JSONObject value = (JSONObject) v.getTag();
            setLevel(ctrl.toFraction(value.optInt("value", 0)));
            commitLevel();
            return;
        }

        Unit fix = this.fixture;
        int type = controlType;

        // The row itself: type 15 sends a sensor command for the unit, and type 17 flips the
        // toggle.
        if (v.getTag() == this) {
            if (type == 15 && fix != null) {
                fix.context.controller.onCommand((SensorControl) ctrl, fix);

            }
            if (type == 17) {
                toggle.setChecked(!toggle.isChecked());
            }
            return;
        }

        Controllable group = this.fixtureGroup;

        // The pulse fires the control's index on the unit, or on every unit of the group.
        if (type == 18 && v == touchTarget) {
            DeviceLog.info("activate pulse");
            List<Unit> items = new ArrayList<>();
            if (fix != null) {
                items.add(fix);
            } else if (group != null) {
                items.addAll(group.getUnits());
            }
            for (Unit item : items) {
                int opcode = ctrl.getControlIndex();
                item.context.controller.onTrigger(item, opcode, true);
            }
            return;
        }

        // Same grid step as repeatStep with a step of 1.
        if (v == decreaseButton) {
            float maxLevel = getMaxLevel();
            int steps = scaleStep(1);
            setLevel((Math.round(maxLevel * level) - steps) / maxLevel);
            commitLevel();
            return;
        }

        if (v == increaseButton) {
            float maxLevel = getMaxLevel();
            int steps = scaleStep(1);
            setLevel((Math.round(maxLevel * level) + steps) / maxLevel);
            commitLevel();
            return;
        }

        TextView titleView = this.titleView;
        if (v != valueText) {
            if (v == titleView || v == nameView) {
                TextView textView = (TextView) v;
                Network2 network = fix != null ? fix.context : null;
                List<Unit> items = group != null ? group.getUnits() : null;

                if (network == null && items != null && !items.isEmpty()) {
                    network = items.get(0).context;
                }
                // Renaming needs the manager role on the network of the unit, or of the group's
                // first unit. Without it the click is ignored.
                if (network == null || !network.hasRole(KeyRole.RoleManager)) {
                    return;
                }

                // The count message appears only when renaming more than one unit.
                String message = items != null && items.size() > 1
                        ? veldenia.ambi.util.UiUtils.getFormattedString(casa, 2131820812, items.size())
                        : null;

                View view = casa.getLayoutInflater().inflate(2131492943, null);
                TextInputEditText editName = view.findViewById(2131297458);
                editName.setText(textView.getText());
                editName.setSelection(editName.getText() != null ? editName.getText().length() : 0);

                TextInputLayout tempLayout = view.findViewById(2131296442);
                TextInputEditText decalEditText = view.findViewById(2131296441);

                // Data types 19 and 18 also offer a decal field, pre-filled from the unit's label
                // at 256.
                if (ctrl.getDataType() == 19
                        || ctrl.getDataType() == 18) {
                    String decal = fix != null
                            ? fix.labelFor(ctrl, 256, new TaggedWrapper(26, ctrl))
                            : "";
                    decalEditText.setText(decal);
                    decalEditText.setSelection(decalEditText.getText() != null
                            ? decalEditText.getText().length()
                            : 0);
                    tempLayout.setVisibility(View.VISIBLE);
                }

                DialogClickListener3 onClickListener = new DialogClickListener3(this, editName, decalEditText, items, textView, 0);
                ShapedDialogBuilder builder = veldenia.ambi.util.UiUtils.buildDialog(casa, 2131820811, null, -1, message, 2131820677, onClickListener, 2131820638, null);
                builder.setView(view);
                veldenia.ambi.util.UiUtils.showDialog(casa, "EnterValue", builder, true);
                return;
            }
            return;
        }

        View view = casa.getLayoutInflater().inflate(2131492940, null);
        TextInputEditText inputText = view.findViewById(2131296656);
        String value = valueText.getText().toString();

        // Type 20 pre-fills the percent of the current half, e.g. minLevel 0.495 and level 0.7475
        // give round(0.2525 / 0.505 * 100) = 50. Other types keep the text up to the first
        // character that is neither a digit nor a dot, so "3850 K" becomes "3850".
        if (value != null) {
            if (type == 20) {
                float norm = level >= minLevel ? (1 - level) / (1 - minLevel) : level / minLevel;
                value = "" + Math.round(norm * 100);
            } else {
                value = value.split("[^0-9.]")[0];
            }
        }

        inputText.setText(value);
        Editable text = inputText.getText();
        inputText.setSelection(text != null ? text.length() : 0);
        TextView unitText = view.findViewById(2131296657);

        String unit_name = "";
        // A hidden value text clears the unit label. Types 4 and 10 and the hue row keep it empty.
        if (valueText.getVisibility() != View.VISIBLE) {
            unit_name = null;
        } else {
            switch (ControlTypes.ordinal(type)) {
                case 2: {
                    unit_name = usesPercent ? "%" : "K";
                    break;
                }

                case 3: {
                    if (channel == 1) {
                        unit_name = "%";
                    }
                    break;
                }

                case 4:
                case 10: {
                    break;
                }

                case 15: {
                    unit_name = ctrl.getUnit();
                    break;
                }

                default: {
                    unit_name = "%";
                    break;
                }
            }
        }

        unitText.setText(unit_name);

        String info = null;
        String inputCaption = nameView.getText().toString();

        // The hint shows the accepted range in the same units as the pre-filled value.
        if (valueText.getVisibility() == View.VISIBLE) {
            int ordinal = ControlTypes.ordinal(type);
            if (ordinal == 15) {
                SliderControl sliderControl = (SliderControl) ctrl;
                String minValue = String.format(Locale.US, valueFormat, sliderControl.rangeStart);
                String unit = sliderControl.getUnit();
                float maxRange = sliderControl.rangeEnd;
                info = minValue + unit + " ... " + String.format(Locale.US, valueFormat, maxRange) + sliderControl.getUnit();

            } else if (ordinal == 3) {
                info = channel == 1 ? "0% ... 100%" : "0 ... 359";

            } else if (ordinal == 2) {
                if (usesPercent) {
                    info = "minK ... maxK (0..100%)";
                } else {
                    TemperatureControl temp = (TemperatureControl) ctrl;
                    info = temp.minKelvin + "K ... " + temp.maxKelvin + "K";
                }

            } else if (ordinal == 4) {
                info = "0.0 ... 1.0";
            }
        }

        // The dialog field goes to a DialogClickListener created with code 6.
        DialogClickListener dialogClickListener =
                new DialogClickListener(this, inputText, 6);

        ShapedDialogBuilder builder = veldenia.ambi.util.UiUtils.buildDialog(casa, -1, inputCaption, -1, info, 2131820677, dialogClickListener, 2131820638, null);

        builder.setView(view);
        veldenia.ambi.util.UiUtils.showDialog(casa, "EnterValue", builder, true);
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float newLevel = seekBar.getProgress() / 1000.0f;
        if (dragging) {
            if (!longPressActive) {
                if (dragStartLevel == -1) {
                    dragStartLevel = level;
                    setLevel(newLevel);
                } else {
                    seekBar.getThumb().setAlpha(255);
                    dragStartLevel = -2;
                    setLevel(newLevel);
                    commitLevel();
                }
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (progress > 0 && progress < seekBar.getMax()) {
            seekBar.getThumb().setAlpha(0);
        }
        dragStartLevel = -1;
        dragging = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {

        // animate from the level before the touch to the new level

        if (dragStartLevel >= 0) {
            float tempLevel = level;
            level = dragStartLevel;
            syncProgress(false);
            level = tempLevel;
            syncProgress(true);
            dragStartLevel = -1;
        }

        dragging = false;

        if (slider != null) {
            veldenia.ambi.util.UiUtils.runDelayed(0, casa, new DeferredPageAction2(this, 1));
        }

        // Every touch ends with one commit, including a plain tap.
        commitLevel();
    }

    @Override
    public final void setActive(PageCallback page, boolean down) {
        if (page == this) {
            selected = down;
            if (down) {
                if (canSendUpdates()) {
                    DeferredPageAction2 action = new DeferredPageAction2(this, 0);
                    veldenia.ambi.util.UiUtils.runDelayed(1500, casa, action);
                }

                // notify the parent control
                PageCallback parent = this.parentControl;
                if (parent != null) {
                    parent.setActive(page, !down);
                }
            }
        }
    }

    @Override
    public final boolean isActive() {
        return dragging;
    }

    @Override
    public final void onUnitStateChanged(Unit unit) {
        if (unit == null || selected) {
            return;
        }

        JSONArray segments = this.segments;
        int type = this.controlType;
        ProgressBar progressBar = this.progressBar;
        TextView labelView = this.labelView;
        Unit fixture = this.fixture;
        FixtureControl ctrl = this.control;

        if (fixture != null) {
            switch (ControlTypes.ordinal(type)) {

                case 1:
                case 2:
                case 10:
                case 11:
                case 15:
                case 19: {
                    if (segments != null) {
                        selectSegment();
                    } else if (unit == fixture && !dragging && !longPressActive) {
                        this.setLevel(ctrl.toFraction(ctrl.readValue(unit.getState())));
                    }
                    break;
                }

                case 6:
                case 7:
                case 8:
                case 9: {
                    if (unit == fixture) {
                        int value = (int) ctrl.readValue(fixture.getState());
                        if (type == 10) {
                            int status = ControlTypes.ordinal(((BallastFailureSensor) ctrl).stepValue(fixture.getState()));
                            // The ballast status chooses one of three strings for statuses 1 to 3
                            // and a fallback string for anything else. Line breaks are flattened
                            // to spaces.
                            int textId = status != 1 ? status != 2 ? status != 3 ? 2131820677 : 2131821517 : 2131821525 : 2131821510;
                            labelView.setText(veldenia.ambi.util.UiUtils.getString(casa, textId).replace('\n', ' '));
                            break;
                        }
                        if (type == 9) {
                            labelView.setText(value != 0 ? 2131820719 : 2131820676);
                            break;
                        }
                        labelView.setText(value + " " + ctrl.getUnit());
                    }
                    break;
                }

                case 14: {
                    double value = fixture.getHueValue(ctrl.getChannel());
                    labelView.setText(((SensorControl) ctrl).format(value));
                    break;
                }

                case 16: {
                    if (unit == fixture) {
                        ToggleButton button = toggle;
                        // The listener is detached while setting the toggle, so showing the
                        // model's value does not write it back through onCheckedChanged.
                        button.setOnCheckedChangeListener(null);
                        boolean value = ctrl.readValue(fixture.getState()) > 0L;
                        button.setChecked(value);
                        button.setOnCheckedChangeListener(this);
                    }
                    break;
                }

                case 17:
                case 18: {
                    if (unit == fixture) {
                        if (labelView != null) {
                            String label = fixture.labelFor(
                                    ctrl,
                                    256,
                                    new TaggedWrapper(26, ctrl));
                            labelView.setText(label);
                        }
                        // The progress bar is visible while the raw value is positive.
                        if (ctrl.readValue(fixture.getState()) > 0L) {
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                }

                case 20: {
                    updateLuxText();
                    break;
                }

                case 21: {
                    updatePresenceText();
                    break;
                }

                default:
                    break;
            }

        } else {
            Controllable group = this.fixtureGroup;
            // A group row reacts to the group itself or to any member. A newLevel of -1 means
            // there is nothing to apply.
            if (group != null && (group == unit || group.getUnits().contains(unit))) {
                float newLevel = -1;
                switch (ControlTypes.ordinal(type)) {
                    case 1:
                    case 15: {
                        if (segments == null) {
                            newLevel = group.getAverageLevel();
                        } else {
                            selectSegment();
                        }
                        break;
                    }

                    case 2: {
                        int[] range = new int[2];
                        group.getKelvinRange(range);
                        newLevel = (group.getColorTemperature() - range[0]) / (range[1] - range[0]);
                        break;
                    }

                    case 10: {
                        newLevel = group.getLevelStep();
                        break;
                    }

                    case 11: {
                        newLevel = group.getMaxLevel();
                        break;
                    }

                    case 17:
                    case 18: {
                        if (labelView != null) {
                            labelView.setText(Unit.formatLabelAt(ctrl, group.getUnits(), 256, ctrl != null ? ctrl.getLabel() : ""));
                        }
                        // For a group the bar shows once the average level is above 0.5.
                        if (group.getAverageLevel() > 0.5f) {
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        break;
                    }

                    case 19: {
                        newLevel = group.getOpacity();
                        break;
                    }

                    default:
                        break;
                }

                if (newLevel != -1 && !dragging && !longPressActive) {
                    setLevel(newLevel);
                }
            }
        }
    }

    @Override
    public final void refresh() {
        this.casa.domain.removeListener(this);
    }

    /**
     * Rebuilds HSV from level for this row's channel and from hsvBuffer for the other. Hue is
     * capped at 359.99, so level 1.0 does not give 360, while level 0.5 on the hue row gives hue
     * 180.
     */
    public final float[] getHsvValues() {
        return new float[]{
                channel == 1
                        ? hsvBuffer[0]
                        : Math.min(level * 360, 359.99f),
                channel == 1
                        ? Math.max(0, level)
                        : hsvBuffer[1],
                hsvBuffer[2]
        };
    }

    @Override
    public final void attach(PageCallback parent) {
        parentControl = parent;
    }

    /**
     * Snaps to the getMaxLevel grid, and snaps to exactly minLevel within 0.003 of it. With max 63
     * and minLevel 0.4921, an input of 0.49 rounds to 31 / 63 and returns minLevel.
     */
    public final float quantize(float newLevel) {
        float delta = minLevel;
        float maxLevel = getMaxLevel();
        float round = Math.round(maxLevel * newLevel) / maxLevel;
        float rounded = Math.abs(delta - round) < 0.003f ? delta : round;
        return rounded;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder().append("FixtureControlView: type=");
        String label;
        switch (controlType) {
            case 1:
                label = ("FixtureControlTypeNotUsed"); break;
            case 2:
                label = ("FixtureControlTypeDimmer"); break;
            case 3:
                label = ("FixtureControlTypeColorTemperature"); break;
            case 4:
                label = ("FixtureControlTypeHueSat"); break;
            case 5:
                label = ("FixtureControlTypeXY"); break;
            case 6:
                label = ("FixtureControlTypeColorSource"); break;
            case 7:
                label = ("FixtureControlTypeAmbientTemperature"); break;
            case 8:
                label = ("FixtureControlTypeBattery"); break;
            case 9:
                label = ("FixtureControlTypeOverheatIndicator"); break;
            case 10:
                label = ("FixtureControlTypeBallastFailureIndicator"); break;
            case 11:
                label = ("FixtureControlTypeVertical"); break;
            case 12:
                label = ("FixtureControlTypeWhite"); break;
            case 13:
                label = ("FixtureControlTypeSensorGroup"); break;
            case 14:
                label = ("FixtureControlTypeSensorGroupValue"); break;
            case 15:
                label = ("FixtureControlTypeSensor"); break;
            case 16:
                label = ("FixtureControlTypeSlider"); break;
            case 17:
                label = ("FixtureControlTypeOnOff"); break;
            case 18:
                label = ("FixtureControlTypeButton"); break;
            case 19:
                label = ("FixtureControlTypePushButton"); break;
            case 20:
                label = ("FixtureControlTypeWhiteColorBalance"); break;
            case 21:
                label = ("FixtureControlTypeLux"); break;
            case 22:
                label = ("FixtureControlTypePresence"); break;
            case 23:
                label = ("FixtureControlTypeRevision"); break;
            case 24:
                label = ("FixtureControlTypeUnknown"); break;
            default:
                label = "null"; break;
        }
        return builder.append(label).append(" m_ind=").append(channel).append(": ").toString();
    }
}
