/*
 * Builds the rows of a bottom sheet listing the controls of a group of units, or of a single
 * device, and rebuilds them whenever the domain reports a scene or unit change. refreshControls
 * decides which controls to show. It draws them from the device's own fixture, from the fixture
 * that all units share, or from the first unit that has one. Each chosen control goes to
 * createControlItems, which turns its data type into slider, switch, parameter, button, colour or
 * joystick rows wired to listener objects. Segment strings stored on a fixture are parsed by
 * parseSegment and parseState into JSON ranges that feed the sliders. The adapter created in
 * onCreateView is the state every refresh writes to, so it must exist before onResume registers
 * the domain listener and first refreshes.
 */
package veldenia.ambi.pages;



import app.ui.listeners2.ItemClickListener;
import app.model.Scene;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.TaggedDispatcher;
import app.check.ListItem;
import app.check.ViewFinder;
import app.ui.control.ControlItemFactory;
import app.ui.control.KelvinFormatter;
import app.ui.control.UnitFormatter;
import errors.ErrorLog;
import app.log.DeviceLog;
import app.model.Bits128;
import app.model.ColorPaint;
import app.model.Controllable;
import app.model.DimmerControl;
import app.model.Direction;
import app.model.Fixture;
import app.model.FixtureControl;
import app.model.Parameter;
import app.model.SliderControl;
import app.model.SceneRefWrapper;
import app.model.SensorControl;
import app.model.BallastFailureSensor;
import app.model.SwitchListener;
import app.model.TemperatureControl;
import app.model.TxPowerTable;
import app.model.Unit;
import app.model.ValueFormatter;
import app.model.VerticalControl;
import app.model.WhiteColorBalanceControl;
import app.model.WhiteControl;
import app.recyclerview.RendererAdapter;
import app.recyclerview.SpacingItemDecoration;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import sorting.CommandComparator;
import com.google.android.material.shape.MaterialShapeDrawable;
import types.ControlTypes;
import swipe.TaggedWrapper;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.control.items.ButtonControlItem;
import veldenia.ambi.ui.main.control.items.JoystickControlItem;
import veldenia.ambi.ui.main.control.items.PaletteItem;
import veldenia.ambi.ui.main.control.items.ParameterControlItem;
import veldenia.ambi.ui.main.control.items.RGBControlItem;
import veldenia.ambi.ui.main.control.items.SliderControlItem;
import veldenia.ambi.ui.main.control.items.SwitchControlItem;
import veldenia.ambi.ui.main.control.items.XYControlItem;
import veldenia.ambi.ui.main.control.renderer.ButtonControlRenderer;
import veldenia.ambi.ui.main.control.renderer.JoystickControlRenderer;
import veldenia.ambi.ui.main.control.renderer.ParameterControlRenderer;
import veldenia.ambi.ui.main.control.renderer.RGBControlRenderer;
import veldenia.ambi.ui.main.control.renderer.SliderControlRenderer;
import veldenia.ambi.ui.main.control.renderer.SwitchControlRenderer;
import veldenia.ambi.ui.main.control.renderer.XYControlRenderer;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sheet fragment that is also the domain's SwitchListener. Its public fields are filled in by
 * whoever creates the sheet; the only one this class assigns is adapter, in onCreateView.
 */
public class ControlListFragment
        extends BottomSheetDialogFragment
        implements SwitchListener {
    /**
     * Target of every control row. Outside the scene branch, refreshControls calls its methods
     * without a null check, so it must be set before the sheet resumes. A SceneRefWrapper gets a
     * single synthetic dimmer row.
     */
    public Controllable group;
    /**
     * Optional single unit. When set, its fixture (mode2 in refreshControls) takes precedence over
     * the group's shared fixture, its state feeds the read-only rows, and applyControlValue acts
     * only when it is non-null.
     */
    public Unit device;
    /**
     * Display mode. Only the value 2, together with a device, adds the fixture's full control
     * list, the extra sensor rows and the parameters styled show-as-control.
     */
    public int mode;
    /**
     * Created in onCreateView and handed every rebuilt list by refreshControls.
     */
    public RendererAdapter adapter;
    public float scale;

    public static void showEnterValueDialog(ControlListFragment controlListFragment, CharSequence charSequence, float currentValue, String suffix, Function<Float, String> valueFormatter, FixtureControl valueType, float scale, Consumer<Float> value) {
        if (controlListFragment.getFragmentManager().findFragmentByTag("EnterValue") == null) {
            ValueEntryDialog valueEntryDialog = new ValueEntryDialog();
            valueEntryDialog.message = charSequence;
            valueEntryDialog.minValue = currentValue;
            valueEntryDialog.currentValue = currentValue;
            valueEntryDialog.suffix = suffix;
            valueEntryDialog.formatter = valueFormatter;
            valueEntryDialog.valueType = valueType;
            valueEntryDialog.scale = scale;
            valueEntryDialog.valueListener = value;
            float maxBound = 0.0f;
            // Splitting on every non-digit, non-dot character keeps only the leading number, so a
            // space or unit after it is dropped. Text that starts with another character, such as
            // a minus sign, yields an empty first piece, which fails to parse.
            String minText = valueEntryDialog.formatValue(0.0f).split("[^0-9.]")[0];
            float minBound = 0.0f;
            try {
                minBound = Float.parseFloat(minText);
            }
            catch (NumberFormatException numberFormatException) {
            }
            valueEntryDialog.minBound = minBound;
            // Worked example: if formatValue(1.0f) returned "100 %", the split keeps "100" and
            // maxBound becomes 100.
            String maxText = valueEntryDialog.formatValue(1.0f).split("[^0-9.]")[0];
            try {
                maxBound = Float.parseFloat(maxText);
            }
            catch (NumberFormatException numberFormatException) {
            }
            valueEntryDialog.maxBound = maxBound;
            // The show tag is the same one checked above, which is what makes the single-dialog
            // guard hold.
            valueEntryDialog.show(controlListFragment.getFragmentManager(), "EnterValue");
        }
    }

    // Parses a segment of the form "label{min,max,value,control}".
    public static JSONObject parseSegment(String segment, FixtureControl control, Fixture mode) throws JSONException{
        // Empty input yields null, which createControlItems skips without adding a segment.
        if (!UiUtils.isNotEmpty(segment)) {
            return null;
        }

        JSONObject jSONObject = new JSONObject();

        // 123 and 125 are the character codes of the opening and closing braces. Text before the
        // opening brace is the label, passed through the fixture's resolveString.
        int splitIndex = segment.indexOf(123);
        jSONObject.put("label", mode.resolveString(splitIndex == -1 ? segment : segment.substring(0, splitIndex)));

        // Without a brace the segment carries only a label, and createControlItems fills in min,
        // max and value later.
        if (splitIndex == -1) {
            return jSONObject;
        }

        // A missing closing brace takes the rest of the text, so "Low{0,10" still yields the
        // fields 0 and 10.
        int curlyIndex = segment.indexOf(125);
        segment = segment.substring(splitIndex + 1, curlyIndex == -1 ? segment.length() : curlyIndex);

        if (!UiUtils.isNotEmpty(segment)) {
            return jSONObject;
        }

        // Fields are positional: min, max, value, then a control name kept as text. An empty
        // field, such as the middle of "0,,5", goes to parseState and becomes the control's
        // default value. String.split drops trailing empty fields, so "0,5," has only min and max.
        String[] split = segment.split(",");
        int length = split.length;

        if (length > 3) {
            jSONObject.put("control", split[3]);
        }
        if (length > 0) {
            jSONObject.put("min", parseState(split[0], control));
        }
        if (length > 1) {
            jSONObject.put("max", parseState(split[1], control));
        }
        if (length > 2) {
            jSONObject.put("value", parseState(split[2], control));
        }

        return jSONObject;
    }

    // A leading '<' or '>' shifts the state by one; a trailing '%' scales the value by the control's mask.
    public static int parseState(String state, FixtureControl control) {
        // Empty text stands for the control's default value.
        if (!UiUtils.isNotEmpty(state)) {
            return control.defaultValue;
        }

        // result starts at 1 and is replaced only inside the percentage branch.
        int result = 1;
        int offset;

        // Only one prefix is read: "<" lowers the final state by one and ">" raises it by one.
        if (state.startsWith("<")) {
            state = state.substring(1);
            offset = -1;
        } else if (state.startsWith(">")) {
            state = state.substring(1);
            offset = 1;
        } else {
            offset = 0;
        }

        // Worked example with a mask of 255: "50%" gives round(127.5) = 128, "<50%" gives 127 and
        // ">50%" gives 129.
        if (state.endsWith("%")) {
            float fClamp = UiUtils.clamp(Float.parseFloat(state.substring(0, state.length() - 1)) / 100.0f);
            int iMask = Math.max(0, Math.round(control.getMask() * fClamp) + offset);
            // A nonzero percentage whose state rounds to 0 keeps result at 1. For example, 0.1% of
            // 255 is 0.255, which rounds to 0, so the state is 1. Only an exact 0% yields 0, and
            // Math.max keeps "<0%" at 0 rather than -1.
            if (fClamp == 0.0 || iMask != 0) {
                result = iMask;
            }

            // Logs the parsed percentage, the offset and the resulting state for each percentage
            // field.
            DeviceLog.info(String.format(Locale.US, "Control '%s' POS=%.2f%% %+d --> STATE=%d", control.getDisplayName(), fClamp * 100.0f, offset, result));
            return result;
        }

        // A plain number is used as a raw state with the offset added, so "<10" gives 9 and ">10"
        // gives 11.
        return Integer.parseInt(state) + offset;
    }

    // Rounds to the step grid, snapping to the centre when close to it.
    public static float snapToStep(float fValue, float fStepCount) {
        // fMid is the centre of an n-step scale, (1 - 1/n) / 2: for example 0.4 for 5 steps and
        // 0.45 for 10.
        float fMid = (1 - 1 / fStepCount) / 2;
        // Rounds to the nearest multiple of 1/n: with 5 steps, 0.41 becomes round(2.05) / 5 = 0.4.
        fValue = Math.round(fValue * fStepCount) / fStepCount;
        // The tolerance is checked against the already rounded value. With 5 steps the grid value
        // 0.4 equals the centre and fMid is returned; with 10 steps the grid values 0.4 and 0.5
        // lie 0.05 from 0.45 and pass through unchanged.
        return Math.abs(fMid - fValue) < 0.003f ? fMid : fValue;
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        BottomSheetDialog baseBottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(bundle);
        // super builds a BottomSheetDialog, so the cast holds. The window background is then
        // replaced by an app resource before the dialog is returned.
        baseBottomSheetDialog.getWindow().setBackgroundDrawableResource(2131099783);
        return baseBottomSheetDialog;
    }

    /**
     * Turns one control into its list rows. bl asks for a RoleInfoClickListener on the row, which
     * also changes the label that ControlItemFactory.getDisplayName builds. Dispatch uses
     * ControlTypes.typeOf of the data type. Every case returns a singleton or Arrays.asList list,
     * so callers copy the rows out with addAll rather than appending to the result.
     */
    public final List createControlItems(final FixtureControl fixtureControl, final Controllable group, final Unit unit, final boolean bl) {
        JSONArray jSONArray = null;
        // Only data type 16 can carry segments, and only when the control's key starts with "$"
        // and the fixture holds a "control_segments" string for it.
        if (fixtureControl != null && fixtureControl.getDataType() == 16) {

            Fixture mode = fixtureControl.getSettings();
            String keyOrIdentifier = fixtureControl.getKeyOrIdentifier();
            if (keyOrIdentifier.startsWith("$")) {
                // A null string means no segments. jSONArray then stays null, and both the type
                // choice below and createSegmentItems see that null.
                String string = mode.getStringFrom(keyOrIdentifier, "control_segments");

                if (string != null) {
                    jSONArray = new JSONArray();
                    ArrayList arrayList = new ArrayList();
                    String[] split = string.split("\\|");
                    int length = split.length;
                    // min is the running start of the next segment. A part without an explicit min
                    // starts one after the previous part's max, or one after its min when that
                    // part has no max.
                    int min = 0;
                    for (int i = 0; i < length; i++) {
                        JSONObject jSONObject;
                        try {
                            // Empty parts and parts that fail with JSONException are skipped, and
                            // the running min is left untouched for the next part.
                            jSONObject = parseSegment(split[i], fixtureControl, mode);

                            if (jSONObject == null) {
                                continue;
                            }
                        } catch (JSONException ignored) {
                            continue;
                        }
                        // Worked example for "A{0,9}|B|C{20}": A keeps min 0 and moves the run to
                        // 9, so B gets min 10. B has no max, so the run becomes 11. C then sets
                        // its own min of 20.
                        if (jSONObject.has("min")) {
                            min = jSONObject.optInt("min");
                        } else {
                            try {
                                jSONObject.put("min", min);
                            } catch (JSONException ignored) {
                            }
                        }
                        if (jSONObject.has("max")) {
                            min = jSONObject.optInt("max");
                        }
                        min++;
                        jSONArray.put(jSONObject);
                        // arrayList holds the same JSONObjects as jSONArray, so the max and value
                        // edits made after sorting also appear in the array passed to the segment
                        // sliders.
                        arrayList.add(jSONObject);
                    }
                    JSONObject[] jSONObjectArr = (JSONObject[]) arrayList.toArray(new JSONObject[0]);

                    // Sorted with CommandComparator(6). The order it produces decides which
                    // neighbouring segment each open-ended max is taken from.
                    Arrays.sort(jSONObjectArr, 0, jSONObjectArr.length, new CommandComparator(6));
                    // j is the exclusive upper end for the next segment visited. It starts one
                    // past the mask, so the first segment visited that lacks a max ends at the
                    // mask.
                    long j = fixtureControl.getMask() + 1L;
                    for (JSONObject jSONObject : jSONObjectArr) {
                        int max;
                        // An open max ends one below the min of the segment visited just before
                        // it. With a mask of 255 and the visit order C, B, A from the example
                        // above, C gets max 255 and B gets 19, while A keeps its explicit 9.
                        if (!jSONObject.has("max")) {
                            max = (int) j - 1;
                            try {
                                jSONObject.put("max", max);
                            } catch (JSONException ignored) {
                            }
                        } else {
                            max = jSONObject.optInt("max");
                        }

                        boolean hasValue = jSONObject.has("value");
                        int min2 = jSONObject.optInt("min", 0);
                        int optInt;
                        if (hasValue) {
                            optInt = jSONObject.optInt("value");
                        } else {
                            optInt = min2;
                        }
                        // The value falls back to min when it is absent or outside min..max: a
                        // segment {0,9,12} ends up with value 0.
                        if (!hasValue || optInt < min2 || optInt > max) {
                            try {
                                jSONObject.put("value", min2);
                            } catch (JSONException ignored) {
                            }
                        }
                        // The next segment visited ends just below this segment's min, whether or
                        // not this segment had an explicit max.
                        j = min2;
                    }
                }
            }
        }

        // Only callers that pass bl get a listener. A null listener also tells getDisplayName and
        // the switch label which form to use.
        RoleInfoClickListener clickListener = null;
        if (bl) {
            clickListener = new RoleInfoClickListener(this, fixtureControl, group);
        }

        // When a unit is given, a sensor-like data-type-16 control with a mask of 1 and no
        // segments is dispatched as type 17; every other control dispatches on its own data type.
        int type = ControlTypes.typeOf(unit != null && fixtureControl.isSensorLike() && fixtureControl.getDataType() == 16 && fixtureControl.getMask() == 1L && jSONArray == null ? 17 : fixtureControl.getDataType());

        return switch (type) {
            // Level slider with optional segment rows. The position is the group's average level,
            // or 0 without a group. The int passed after the swatch is that fraction in
            // thousandths, so 0.4567 becomes 457; every slider case below converts its fraction
            // the same way.
            case 1 -> {
                Casa activity66 = (Casa) requireActivity();
                SliderController sliderController3 = new SliderController(this, fixtureControl, group, 2);
                ValueChangeHandler valueChangeHandler4 = new ValueChangeHandler(this, fixtureControl, group, 0);
                float floatValue = group != null ? group.getAverageLevel() : 0.0f;
                String string6 = fixtureControl.getKey() + fixtureControl.getOwner() + fixtureControl.getOwner();
                String string7 = ControlItemFactory.getDisplayName(fixtureControl, group, clickListener != null);
                ValueFormatter valueFormatter = new ValueFormatter(2);
                MaterialShapeDrawable makeSwatchDrawable10 = ControlItemFactory.createSwatchDrawable(activity66);
                int round6 = Math.round(floatValue * 1000.0f);
                // The track is a white-to-grey gradient. mutate() gives this row a drawable whose
                // state is not shared with other drawables from the same source.
                Drawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.WHITE, Color.GRAY}).mutate();
                List createSegmentItems = ControlItemFactory.createSegmentItems(fixtureControl, group, unit, jSONArray);
                yield Collections.singletonList(new SliderControlItem(string6, string7, clickListener, floatValue, "%", valueFormatter, makeSwatchDrawable10, round6, drawable, false, sliderController3, createSegmentItems, valueChangeHandler4));
            }
            // Colour temperature slider. getKelvinRange fills iArr with the low and high ends, and
            // the position is the current temperature's share of that span. For example, 4600 in
            // 2700..6500 gives 1900 / 3800 = 0.5, shown as progress 500.
            case 2 -> {
                Casa activity54 = (Casa) requireActivity();
                SliderController sliderController2 = new SliderController(this, fixtureControl, group, 3);
                int[] iArr = new int[2];

                float fraction;
                boolean z;

                if (group != null) {
                    group.getKelvinRange(iArr);

                    z = group.isPushButton();
                    int rawValue = group.getColorTemperature();
                    int i = iArr[0];
                    fraction = (float) (rawValue - i) / (iArr[1] - i);
                } else {
                    fraction = 0.0f;
                    // Without a group iArr stays {0, 0}, so the KelvinFormatter receives an empty
                    // range and the fraction is 0.
                    z = false;
                }

                String string4 = fixtureControl.getKey() + fixtureControl.getOwner();
                String string5 = ControlItemFactory.getDisplayName(fixtureControl, group, clickListener != null);
                // Push-button groups show a percentage through ValueFormatter(1); other groups
                // show kelvin through a KelvinFormatter over the same range.
                String str = z ? "%" : "K";
                int kelvinMin = iArr[0];
                int kelvinMax = iArr[1];
                Function valueFormatter = z ? new ValueFormatter(1) : new KelvinFormatter(kelvinMin, kelvinMax);

                MaterialShapeDrawable makeSwatchDrawable8 = ControlItemFactory.createSwatchDrawable(activity54);
                int round5 = Math.round(fraction * 1000.0f);
                Drawable drawable = ErrorLog.loadDrawable(2131230868, activity54);
                yield Collections.singletonList(new SliderControlItem(string4, string5, clickListener, fraction, str, valueFormatter, makeSwatchDrawable8, round5, drawable, false, sliderController2, null, null));
            }
            // Hue and saturation sliders plus a colour picker backed by the shared palette. Here
            // the slider controllers take the group before the control, the reverse of the
            // single-slider cases.
            case 3 -> {
                Casa activity36 = (Casa) requireActivity();
                SliderController sliderController = new SliderController(this, group, fixtureControl, 4);
                SliderController sliderController2 = new SliderController(this, group, fixtureControl, 5);
                TaggedDispatcher taggedDispatcher3 = new TaggedDispatcher(this, 17, group);
                MultiHolder multiHolder2 = new MultiHolder(17, this, group, false);

                // Labels are taken from the unit when one is given, otherwise from the group.
                Controllable rRgbControlItem5 = unit != null ? unit : group;
                int color = group != null ? group.getColor() : 0;

                float[] fColorHSV = {0, 0, 1};
                Color.colorToHSV(color, fColorHSV);
                // A colour with no hue and no saturation puts the hue slider at 180 degrees, which
                // is 0.5. This covers greys, black, white and the 0 used when there is no group.
                if (fColorHSV[0] == 0 && fColorHSV[1] == 0) {
                    fColorHSV[0] = 180;
                }

                // Hue is scaled to a fraction by dividing by 360: 240 degrees becomes 0.667 and
                // progress 667.
                float clamp4 = UiUtils.clamp(fColorHSV[0] / 360.0f);
                String string3 = fixtureControl.getKey() + ":hue";
                String hueSaturationLabel = ControlItemFactory.getHueSaturationLabel(activity36, rRgbControlItem5, 0);
                ValueFormatter valueFormatter2 = new ValueFormatter(3);
                MaterialShapeDrawable makeSwatchDrawable8 = ControlItemFactory.createSwatchDrawable(activity36);
                int round4 = Math.round(clamp4 * 1000.0f);
                Drawable loadDrawable2 = ErrorLog.loadDrawable(2131230972, activity36);
                SliderControlItem sliderControlItem = new SliderControlItem(string3, hueSaturationLabel, clickListener, clamp4, "", valueFormatter2, makeSwatchDrawable8, round4, loadDrawable2, false, sliderController, null, null);

                float clamp5 = UiUtils.clamp(fColorHSV[1]);
                String string4 = fixtureControl.getKey() + ":sat";
                String hueSaturationLabel2 = ControlItemFactory.getHueSaturationLabel(activity36, rRgbControlItem5, 1);
                ValueFormatter valueFormatter3 = new ValueFormatter(4);
                MaterialShapeDrawable makeSwatchDrawable9 = ControlItemFactory.createSwatchDrawable(activity36);
                int round5 = Math.round(clamp5 * 1000.0f);
                Drawable drawable2 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.WHITE, Color.RED}).mutate();
                SliderControlItem sliderControlItem2 = new SliderControlItem(string4, hueSaturationLabel2, clickListener, clamp5, "%", valueFormatter3, makeSwatchDrawable9, round5, drawable2, false, sliderController2, null, null);

                // fColorHSV is reused for the picker. Slots 0 and 1 now hold the hue and
                // saturation fractions instead of degrees, while slot 2 keeps the brightness from
                // colorToHSV.
                fColorHSV[0] = clamp4;
                if (clamp4 == 0 && fColorHSV[1] == 0) {
                    fColorHSV[0] = 0.5f;
                }
                fColorHSV[1] = clamp5;

                String string7 = fixtureControl.getKey() + ":rgb";
                ArrayList arrayList = new ArrayList();

                Domain domain3 = activity36.domain;
                ArrayList palette = domain3.palette;

                // The palette is copied before iterating. Each PaletteItem keeps its index in that
                // copy, the swatch colour, its hue and saturation pair, and the shared MultiHolder
                // that handles taps.
                ArrayList copy = new ArrayList(palette);
                for (int i2 = 0; i2 < copy.size(); i2++) {
                    ColorPaint colorPaint2 = (ColorPaint) copy.get(i2);
                    arrayList.add(new PaletteItem(i2, colorPaint2.toColor(), new float[]{colorPaint2.hue, colorPaint2.saturation}, multiHolder2));
                }
                RGBControlItem rGBControlItem = new RGBControlItem(string7, fColorHSV, color, taggedDispatcher3, arrayList);

                // Rows appear in the fixed order hue, saturation, picker.
                yield Arrays.asList(new ListItem[]{sliderControlItem, sliderControlItem2, rGBControlItem});
            }
            // Two sliders for the group's x and y coordinates plus an XY pad. Without a group both
            // coordinates start at 0.
            case 4 -> {
                Casa activity16 = (Casa) requireActivity();
                SliderController sliderController = new SliderController(this, group, fixtureControl, 6);
                SliderController sliderController2 = new SliderController(this, group, fixtureControl, 7);
                TaggedDispatcher taggedDispatcher = new TaggedDispatcher(this, 17, group);

                Controllable rRgbControlItem2 = unit != null ? unit : group;

                PointF point = new PointF();
                if (group != null) {
                    point.set(group.getXY());
                } else {
                    point.set(0, 0);
                }

                float clamp4 = UiUtils.clamp(point.x);
                String keyX = fixtureControl.getKey() + ":x";
                String colorXYLabel = ControlItemFactory.getColorXYLabel(activity16, rRgbControlItem2, 0);
                ValueFormatter valueFormatter = new ValueFormatter(8);
                MaterialShapeDrawable makeSwatchDrawable7 = ControlItemFactory.createSwatchDrawable(activity16);
                int round4 = Math.round(clamp4 * 1000.0f);
                Drawable loadDrawable2 = ErrorLog.loadDrawable(2131231143, activity16);
                SliderControlItem sliderControlItem = new SliderControlItem(keyX, colorXYLabel, clickListener, clamp4, "", valueFormatter, makeSwatchDrawable7, round4, loadDrawable2, false, sliderController, null, null);

                float clamp5 = UiUtils.clamp(point.y);
                String keyY = fixtureControl.getKey() + ":y";
                String colorXYLabel2 = ControlItemFactory.getColorXYLabel(activity16, rRgbControlItem2, 1);
                ValueFormatter valueFormatter2 = new ValueFormatter(8);
                MaterialShapeDrawable makeSwatchDrawable8 = ControlItemFactory.createSwatchDrawable(activity16);
                int round5 = Math.round(1000.0f * clamp5);
                Drawable loadDrawable3 = ErrorLog.loadDrawable(2131231143, activity16);
                SliderControlItem sliderControlItem2 = new SliderControlItem(keyY, colorXYLabel2, clickListener, clamp5, "", valueFormatter2, makeSwatchDrawable8, round5, loadDrawable3, false, sliderController2, null, null);
                // The pad receives the same pair the two sliders show, so all three rows start
                // from one position.
                XYControlItem xYControlItem3 = new XYControlItem(fixtureControl.getKey() + ":xy", new float[]{clamp4, clamp5}, taggedDispatcher);

                yield Arrays.asList(new ListItem[]{sliderControlItem, sliderControlItem2, xYControlItem3});
            }
            // Placeholder row with a dash and no listeners; the default case below builds the same
            // row.
            case 5 ->
                    Collections.singletonList(new ParameterControlItem(fixtureControl.getKey() + fixtureControl.getOwner(), fixtureControl.getDisplayName(), null, "-", null));
            // Read-only value row: the unit's raw state is read through the control, truncated to
            // int and followed by the control's unit, so a raw 42 with unit "W" shows "42 W".
            // Without a unit the value is blank.
            case 6, 7 -> {
                String key = fixtureControl.getKey() + fixtureControl.getOwner();
                String describeText = ControlItemFactory.getDisplayName(fixtureControl, group, clickListener != null);
                String valueText;
                if (unit == null) {
                    valueText = "";
                } else {
                    int value = (int) fixtureControl.readValue(unit.getState());
                    valueText = value + " " + fixtureControl.getUnit();
                }

                yield Collections.singletonList(new ParameterControlItem(key, describeText, clickListener, valueText, null));
            }
            // Two-state row: with a unit, a nonzero raw value picks one string resource and zero
            // picks the other. Without a unit the text is empty.
            case 8 -> {
                Casa activity58 = (Casa) requireActivity();
                String string12 = fixtureControl.getKey() + fixtureControl.getOwner();
                String describeText2 = ControlItemFactory.getDisplayName(fixtureControl, group, clickListener != null );

                String str4 = unit == null ? "" : UiUtils.getString(activity58, (int) fixtureControl.readValue(unit.getState()) != 0 ? 2131820719 : 2131820676);

                yield Collections.singletonList(new ParameterControlItem(string12, describeText2, clickListener, str4, null));
            }
            // Status row. fixtureControl must be a BallastFailureSensor, or the cast throws
            // ClassCastException. A stepped state that typeOf maps to 1, 2 or 3 selects one of
            // three strings. Any other result, and the no-unit case, use the default string. Line
            // breaks become spaces so the text stays on one line.
            case 9 -> {
                Casa activity17 = (Casa) requireActivity();
                String string9 = fixtureControl.getKey() + fixtureControl.getOwner();
                String string11 = ControlItemFactory.getDisplayName(fixtureControl, group, clickListener != null);
                int textId = 2131820677;
                String string12;
                if (unit == null) {
                    string12 = UiUtils.getString(activity17, 2131820677).replace('\n', ' ');
                } else {
                    int state = ControlTypes.typeOf(((BallastFailureSensor) fixtureControl).stepValue(unit.getState()));
                    if (state == 1) {
                        textId = 2131821510;
                    } else if (state == 2) {
                        textId = 2131821525;
                    } else if (state == 3) {
                        textId = 2131821517;
                    }
                    string12 = UiUtils.getString(activity17, textId).replace('\n', ' ');
                }

                yield Collections.singletonList(new ParameterControlItem(string9, string11, clickListener, string12, null));
            }
            // Slider positioned at the group's level step. This case and case 19 are the only ones
            // passing true in the flag after the track drawable.
            case 10 -> {
                Casa activity15 = (Casa) requireActivity();
                SliderController sliderController4 = new SliderController(this, fixtureControl, group, 8);
                float fraction2 = group != null ? group.getLevelStep() : 0.0f;
                String key3 = fixtureControl.getKey() + fixtureControl.getOwner();
                String string5 = ControlItemFactory.getDisplayName(fixtureControl, group, clickListener != null);
                ValueFormatter valueFormatter3 = new ValueFormatter(5);
                MaterialShapeDrawable makeSwatchDrawable8 = ControlItemFactory.createSwatchDrawable(activity15);
                int round5 = Math.round(1000.0f * fraction2);
                Drawable drawableLoadDrawable = ErrorLog.loadDrawable(2131231143, activity15);

                yield Collections.singletonList(new SliderControlItem(key3, string5, clickListener, fraction2, "", valueFormatter3, makeSwatchDrawable8, round5, drawableLoadDrawable, true, sliderController4, null, null));
            }
            // Slider positioned at the group's opacity, shown with ValueFormatter(7) and a percent
            // suffix.
            case 11 -> {
                Casa activity10 = (Casa) requireActivity();
                SliderController sliderController5 = new SliderController(this, fixtureControl, group, 9);
                float opacity = group != null ? group.getOpacity() : 0.0f;
                String key2 = fixtureControl.getKey() + fixtureControl.getOwner();
                String string5 = ControlItemFactory.getDisplayName(fixtureControl, group, clickListener != null);
                ValueFormatter valueFormatter4 = new ValueFormatter(7);
                MaterialShapeDrawable makeSwatchDrawable6 = ControlItemFactory.createSwatchDrawable(activity10);
                int round5 = Math.round(1000.0f * opacity);
                Drawable drawable = ErrorLog.loadDrawable(2131231143, activity10);
                yield Collections.singletonList(new SliderControlItem(key2, string5, clickListener, opacity, "%", valueFormatter4, makeSwatchDrawable6, round5, drawable, false, sliderController5, null, null));
            }
            // Sensor reading row: the unit's hue value on the control's channel is formatted by
            // the control, which must be a SensorControl. An ItemClickListener with code 7 handles
            // taps on the row as a whole.
            case 14 -> {
                ItemClickListener itemClickListener3 = new ItemClickListener(this, 7, fixtureControl);
                String string2 = fixtureControl.getKey() + fixtureControl.getOwner();
                String describeText4 = ControlItemFactory.getDisplayName(fixtureControl, group, clickListener != null);
                String string;
                if (unit == null) {
                    string = "";
                } else {
                    double value = unit.getHueValue(fixtureControl.getChannel());
                    string = ((SensorControl) fixtureControl).format(value);
                }

                yield Collections.singletonList(new ParameterControlItem(string2, describeText4, clickListener, string, itemClickListener3));
            }
            // Ranged slider. The control must be a SliderControl. UnitFormatter receives the range
            // start and its span, so rangeStart 10 and rangeEnd 30 give 10 and 20. Segment rows,
            // if any, come from the same jSONArray as in case 1.
            case 15 -> {
                Casa activity69 = (Casa) requireActivity();
                SliderController sliderController2 = new SliderController(this, fixtureControl, group, 0);
                ValueChangeHandler valueChangeHandler = new ValueChangeHandler(this, fixtureControl, group, 1);
                float floatValue = group != null ? group.getAverageLevel() : 0.0f;
                String string13 = fixtureControl.getKey() + fixtureControl.getOwner();
                String string14 = ControlItemFactory.getDisplayName(fixtureControl, group, clickListener != null);
                String suffix = fixtureControl.getUnit();
                SliderControl rangeControl = (SliderControl) fixtureControl;
                float maxValue = rangeControl.rangeEnd;
                float minValue = rangeControl.rangeStart;
                String unitLabel = rangeControl.getUnit();
                UnitFormatter unitFormatter = new UnitFormatter(rangeControl, minValue, maxValue - minValue, unitLabel);
                MaterialShapeDrawable makeSwatchDrawable = ControlItemFactory.createSwatchDrawable(activity69);
                int round13 = Math.round(1000.0f * floatValue);
                Drawable loadDrawable2 = ErrorLog.loadDrawable(2131231143, activity69);
                List createSegmentItems = ControlItemFactory.createSegmentItems(fixtureControl, group, unit, jSONArray);

                yield Collections.singletonList(new SliderControlItem(string13, string14, clickListener, floatValue, suffix, unitFormatter, makeSwatchDrawable, round13, loadDrawable2, false, sliderController2, createSegmentItems, valueChangeHandler));
            }
            // On/off switch. With a unit it is on when the raw state is above 0; otherwise it is
            // on when the group's average level is above 0, and off when there is neither unit nor
            // group.
            case 16 -> {
                CheckedChangeListener checkedChangeListener3 = new CheckedChangeListener(this, fixtureControl, group, 1);
                boolean inNot;
                if (unit != null) {
                    inNot = fixtureControl.readValue(unit.getState()) > 0L;
                } else {
                    inNot = group != null && group.getAverageLevel() > 0.0f;
                }
                String string8 = fixtureControl.getKey() + fixtureControl.getOwner();
                // With a click listener and a group, the label comes from Unit.formatLabel over
                // the group's units; otherwise it is the control's plain display name.
                String string = clickListener != null && group != null ? Unit.formatLabel(fixtureControl, group.getUnits()) : fixtureControl.getDisplayName();
                yield Collections.singletonList(new SwitchControlItem(string8, string, clickListener, inNot, checkedChangeListener3));
            }
            // The two button cases differ only in the PressTouchListener variant, 0 here and 1
            // below.
            case 17 ->
                    createButtonItems(fixtureControl, group, unit, clickListener, new PressTouchListener(this, fixtureControl, group, 0));
            case 18 ->
                    createButtonItems(fixtureControl, group, unit, clickListener, new PressTouchListener(this, fixtureControl, group, 1));
            // Slider over the group's opacity with ValueFormatter(6) and the same true flag as
            // case 10.
            case 19 -> {
                Casa activity39 = (Casa) requireActivity();
                SliderController slider = new SliderController(this, fixtureControl, group, 1);
                float altValue = group != null ? group.getOpacity() : 0.0f;
                String string14 = fixtureControl.getKey() + fixtureControl.getOwner();
                String displayName2 = ControlItemFactory.getDisplayName(fixtureControl, group, clickListener != null);
                ValueFormatter valueFormatter = new ValueFormatter(6);
                MaterialShapeDrawable makeSwatchDrawable11 = ControlItemFactory.createSwatchDrawable(activity39);
                int round12 = Math.round(1000.0f * altValue);
                Drawable loadDrawable2 = ErrorLog.loadDrawable(2131231143, activity39);

                yield Collections.singletonList(new SliderControlItem(string14, displayName2, clickListener, altValue, "%", valueFormatter, makeSwatchDrawable11, round12, loadDrawable2, true, slider, null, null));
            }
            // Illuminance row whose raw states are offset by one. A raw value of 0 or below shows
            // a placeholder glyph, and a raw 301 shows "300 lux". Without a unit the text is
            // empty.
            case 20 -> {
                String string = fixtureControl.getKey() + fixtureControl.getOwner();
                String displayName = fixtureControl.getDisplayName();
                String str = "";
                if (unit != null) {
                    long lux = fixtureControl.readValue(unit.getState());
                    if (lux <= 0) {
                        str = "[ \u2796 ]";
                    } else {
                        str = lux - 1 + " lux";
                    }
                }

                yield Collections.singletonList(new ParameterControlItem(string, displayName, clickListener, str, null));
            }
            // Presence row. The raw state goes through TxPowerTable.txPowerFromIndex and then
            // typeOf. A result of 0 shows the fixture's inactive label, and 1 or 2 show the active
            // label, each falling back to a built-in glyph when the fixture has none. Any other
            // result, or a unit without a fixture, leaves the text empty.
            case 21 -> {
                String key7 = fixtureControl.getKey() + fixtureControl.getOwner();
                String describeText = ControlItemFactory.getDisplayName(fixtureControl, group, clickListener != null);

                Fixture fixture3 = unit != null ? unit.mode : null;

                String format2 = "";
                if (fixture3 != null) {
                    String presenceLabel = null;
                    int presenceState = ControlTypes.typeOf(TxPowerTable.txPowerFromIndex((int) fixtureControl.readValue(unit.getState())));
                    if (presenceState == 0) {
                        presenceLabel = fixture3.resolveStringOrNull("$presence_label_inactive");
                        if (presenceLabel == null) {
                            presenceLabel = "[ \u2796 ]";
                        }
                    } else if (presenceState == 1 || presenceState == 2) {
                        presenceLabel = fixture3.resolveStringOrNull("$presence_label_active");
                        if (presenceLabel == null) {
                            presenceLabel = "  \u2705  ";
                        }
                    }
                    if (presenceLabel != null) {
                        format2 = presenceLabel;
                    }
                }

                yield Collections.singletonList(new ParameterControlItem(key7, describeText, clickListener, format2, null));
            }
            // Any type without its own case gets the dash placeholder row without listeners.
            default ->
                    Collections.singletonList(new ParameterControlItem(fixtureControl.getKey() + fixtureControl.getOwner(), fixtureControl.getDisplayName(), null, "-", null));
        };
    }

    /**
     * Builds the generic rows for a fixture's sorted controls. When list is given, it is the set
     * of units the rows act on together, and each row wraps it in a SliderValueItem instead of
     * using group.
     */
    public final LinkedList buildItems(Fixture mode, List list) {
        List<FixtureControl> controls = mode.getControlsSorted();
        LinkedList linkedList = new LinkedList();
        // The dispatcher wraps list for the joystick callback. It is created even when no joystick
        // row is built.
        TaggedDispatcher activity = new TaggedDispatcher(this, 18, list);

        HashMap<Direction, FixtureControl> hashMap = new HashMap<>();
        for (FixtureControl fixtureControl : controls) {
            String styleTags = mode.findStyle(fixtureControl);
            // Controls whose style contains "hidden-control" are skipped here and again in the
            // second pass below.
            boolean z = styleTags == null || !styleTags.contains("hidden-control");

            if (z) {
                Direction direction = Direction.NO;

                int dataType = fixtureControl.getDataType();
                // Only data types 18 and 19 can become joystick directions, chosen by the arrow
                // glyph that starts the label. When two controls carry the same arrow, the later
                // one replaces the earlier in the map.
                if (dataType == 18 || dataType == 19) {
                    String label = fixtureControl.getLabel();
                    if (label.startsWith("◀")) {
                        direction = Direction.LEFT;
                    } else if (label.startsWith("▶")) {
                        direction = Direction.RIGHT;
                    } else if (label.startsWith("▲")) {
                        direction = Direction.UP;
                    } else if (label.startsWith("▼")) {
                        direction = Direction.DOWN;
                    }
                }
                if (direction != Direction.NO) {
                    hashMap.put(direction, fixtureControl);
                }
            }
        }

        // Axis code: 1 when exactly up and down are present, -1 when exactly left and right, and 0
        // for any other mix, including a single direction or three or four.
        List<ListItem> joystickControls =
                !hashMap.isEmpty()
                        ? Collections.singletonList(
                        new JoystickControlItem(
                                hashMap.size() == 2 && hashMap.containsKey(Direction.UP) && hashMap.containsKey(Direction.DOWN)
                                        ? 1 :
                                hashMap.size() == 2 && hashMap.containsKey(Direction.LEFT) && hashMap.containsKey(Direction.RIGHT)
                                        ? -1
                                        : 0,
                                new CallbackAdapter(hashMap, 27, activity)
                        )
                )
                        : Collections.emptyList();
        // When a joystick exists, the result is that single row and no other control of the
        // fixture is listed. Otherwise every visible control becomes its own rows, with the info
        // listener requested.
        if (joystickControls.isEmpty()) {
            for (FixtureControl fixtureControl: controls) {
                String styleTags = mode.findStyle(fixtureControl);
                if (styleTags != null && styleTags.contains("hidden-control")) continue;

                if(list != null){
                    linkedList.addAll(createControlItems(fixtureControl, new SliderValueItem(list, fixtureControl, 1), device, true));
                } else {
                    linkedList.addAll(createControlItems(fixtureControl, group, device, true));
                }
            }
        } else{
            linkedList.addAll(joystickControls);
        }

        return linkedList;
    }

    /**
     * Rebuilds the whole list and submits it to the adapter, so it must run after onCreateView.
     * Sections are added in a fixed order: level, colour temperature, presence, driver, white
     * balance and colour, then the fixture's generic or full list, then parameters.
     */
    public final void refreshControls() {
        Iterator<FixtureControl> iterator9;
        RendererAdapter adapter = this.adapter;

        LinkedList list = new LinkedList();
        // submitList aliases list, so every addAll below reaches the adapter. Only the scene error
        // path swaps in an empty list.
        List submitList = list;

        if (group instanceof SceneRefWrapper) {
            try {
                // A scene reference has no fixture, so a dimmer control is built from this JSON to
                // give it one level slider, without the info listener. Any failure is logged and
                // leaves the sheet empty.
                JSONObject fakeDimmer = new JSONObject("{\"type\":\"dimmer\", \"length\":8}");
                list.addAll(createControlItems(FixtureControl.fromJson((Casa) requireActivity(), fakeDimmer), group, device, false));
            } catch (Exception e) {
                DeviceLog.error("fake " + e, e);
                submitList = Collections.emptyList();
            }
        } else {
            // Outside the scene path group must be non-null; its units feed every section below.
            List units = group.getUnits();
            // mode becomes the fixture shared by all units, compared by fixtureId, or null when
            // there are no units or their fixtures differ.
            Fixture mode = units.isEmpty() ? null : ((Unit) units.get(0)).mode;
            if (mode != null) {
                Iterator it = units.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else if (((Unit) it.next()).mode.fixtureId != mode.fixtureId) {
                        mode = null;
                        break;
                    }
                }
            }

            // mode2 is the single device's fixture. When it is present, it wins over the shared
            // fixture in each section below.
            Fixture mode2 = device != null ? device.mode : null;

            Iterator<FixtureControl> it2;
            // Level section: the device's visible level controls. Failing that, and only for a
            // dimmable group, the shared fixture's level controls acting on all units, or else the
            // levelControl of the first unit that has one.
            if (mode2 == null || mode2.getLevelControls().isEmpty()) {
                if (group.isDimmable()) {
                    if (mode == null || mode.getLevelControls().isEmpty()) {
                        loop2:
                        {
                            Iterator it3 = units.iterator();
                            while (true) {
                                if (!it3.hasNext()) {
                                    break loop2;
                                }
                                DimmerControl dimmerControl = ((Unit) it3.next()).mode.levelControl;
                                if (dimmerControl != null) {
                                    list.addAll(createControlItems(dimmerControl, group, device, false));
                                    break loop2;
                                }
                            }
                        }

                    } else {
                        it2 = mode.getLevelControls().iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                break;
                            }
                            FixtureControl fixtureControl = it2.next();
                            if (!mode.isHiddenControl(fixtureControl)) {
                                // Each shared-fixture control is bound to the units as a set
                                // through SliderValueItem rather than to group.
                                list.addAll(createControlItems(fixtureControl, new SliderValueItem(units, fixtureControl, 1), device, true));
                            }
                        }
                    }
                }
            } else {
                Iterator<FixtureControl> it4 = mode2.getLevelControls().iterator();
                while (true) {
                    if (!it4.hasNext()) {
                        break;
                    }
                    FixtureControl fixtureControl2 = it4.next();
                    if (!mode2.isHiddenControl(fixtureControl2)) {
                        list.addAll(createControlItems(fixtureControl2, group, device, true));
                    }
                }
            }

            // Colour temperature needs two or more controls on a fixture before that fixture's
            // list is used. The device's list comes first. Otherwise, provided the group reports a
            // kelvin range, the shared fixture's list is used, or else the first unit's
            // colorTemperatureControl alone.
            int[] iArr = new int[2];
            if (mode2 == null || mode2.getColorTemperatureControls().size() <= 1) {
                if (group.getKelvinRange(iArr)) {
                    if (mode == null || mode.getColorTemperatureControls().size() <= 1) {
                        loop6:
                        {
                            Iterator it5 = units.iterator();
                            while (true) {
                                if (!it5.hasNext()) {
                                    break loop6;
                                }
                                TemperatureControl temperatureControl = ((Unit) it5.next()).mode.colorTemperatureControl;
                                if (temperatureControl != null) {
                                    list.addAll(createControlItems(temperatureControl, group, device, false));
                                    break loop6;
                                }
                            }
                        }

                    } else {
                        iterator9 = mode.getColorTemperatureControls().iterator();
                        while (true) {
                            if (!iterator9.hasNext()) {
                                break;
                            }
                            FixtureControl fixtureControl10 = iterator9.next();
                            if (!mode.isHiddenControl(fixtureControl10)) {
                                list.addAll(createControlItems(fixtureControl10, new SliderValueItem(units, fixtureControl10, 1), device, true));
                            }
                        }
                    }
                }
            } else {
                Iterator<FixtureControl> it6 = mode2.getColorTemperatureControls().iterator();
                while (true) {
                    if (!it6.hasNext()) {
                        break;
                    }
                    FixtureControl fixtureControl3 = it6.next();
                    if (!mode2.isHiddenControl(fixtureControl3)) {
                        list.addAll(createControlItems(fixtureControl3, new SliderValueItem(units, fixtureControl3, 1), device, true));
                    }
                }
            }

            // Presence, driver and white balance each depend on one group flag: isActive,
            // isEnabled and isOn. Each takes the device's control or, without a device, the
            // control of the first unit that has one.
            if (group.isActive()) {
                if (mode2 == null) {
                    loop10:
                    {
                        Iterator it7 = units.iterator();
                        while (true) {
                            if (!it7.hasNext()) {
                                break loop10;
                            }
                            VerticalControl verticalControl = ((Unit) it7.next()).mode.presenceControl;
                            if (verticalControl != null) {
                                list.addAll(createControlItems(verticalControl, group, device, false));
                                break loop10;
                            }
                        }
                    }
                } else {
                    list.addAll(createControlItems(mode2.presenceControl, group, device, false));
                }
            }
            if (group.isEnabled()) {
                if (mode2 == null) {
                    Iterator it8 = units.iterator();
                    while (true) {
                        if (!it8.hasNext()) {
                            break;
                        }
                        WhiteControl whiteControl = ((Unit) it8.next()).mode.driverControl;
                        if (whiteControl != null) {
                            list.addAll(createControlItems(whiteControl, group, device, false));
                            break;
                        }
                    }
                } else {
                    list.addAll(createControlItems(mode2.driverControl, group, device, false));
                }
            }
            if (group.isOn()) {
                if (mode2 == null) {
                    Iterator it9 = units.iterator();
                    while (true) {
                        if (!it9.hasNext()) {
                            break;
                        }
                        WhiteColorBalanceControl whiteColorBalanceControl = ((Unit) it9.next()).mode.whiteBalanceControl;
                        if (whiteColorBalanceControl != null) {
                            list.addAll(createControlItems(whiteColorBalanceControl, group, device, false));
                            break;
                        }
                    }
                } else {
                    list.addAll(createControlItems(mode2.whiteBalanceControl, group, device, false));
                }
            }


            // Any colour mode other than 1 adds the primary colour control and, when it differs
            // from it, the colour source control. Both come from the device, or from the first
            // unit that has a primary colour control.
            if (group.getColorMode() != 1) {
                if (mode2 == null) {
                    Iterator it10 = units.iterator();
                    while (true) {
                        if (!it10.hasNext()) {
                            break;
                        }
                        Unit unit = (Unit) it10.next();
                        FixtureControl primaryColorControl = unit.mode.getPrimaryColorControl();
                        if (primaryColorControl != null) {
                            list.addAll(createControlItems(primaryColorControl, group, device, false));
                            FixtureControl colorSourceControl = unit.mode.colorSourceControl;
                            if (colorSourceControl != null && colorSourceControl != primaryColorControl) {
                                list.addAll(createControlItems(colorSourceControl, group, device, false));
                            }
                            break;
                        }
                    }
                } else {
                    FixtureControl primaryColorControl = mode2.getPrimaryColorControl();
                    FixtureControl colorSourceControl = mode2.colorSourceControl;
                    list.addAll(createControlItems(primaryColorControl, group, device, false));
                    if (colorSourceControl != null && primaryColorControl != colorSourceControl) {
                        list.addAll(createControlItems(colorSourceControl, group, device, false));
                    }
                }
            }

            // Mode 2 with a device lists the device's fixture through buildItems without a unit
            // list. It then adds rows for data types 6 and 9, and for 14, 20 and 21 when the
            // shared fixture styles them show-as-control.
            if (this.mode == 2 && mode2 != null) {
                list.addAll(buildItems(mode2, null));
                for (Object control : mode2.getControls()) {
                    FixtureControl fixtureControl11 = (FixtureControl) control;
                    String styleTags;
                    switch (ControlTypes.typeOf(fixtureControl11.getDataType())) {
                        case 6:
                        case 9:
                            list.addAll(createControlItems(fixtureControl11, group, device, false));
                            break;
                        case 14:
                            // Type 14 controls with a bit length of 0 are never listed.
                            if (fixtureControl11.bitLength == 0) {
                                break;
                            }
                            // Styles are looked up in the shared fixture mode, not in mode2.
                            // Without a shared fixture the empty string never matches, so these
                            // rows are left out.
                            styleTags = mode != null ? mode.findStyle(fixtureControl11) : "";
                            if (styleTags != null && styleTags.contains("show-as-control")) {
                                list.addAll(createControlItems(fixtureControl11, group, device, false));
                            }
                            break;
                        case 20:
                        case 21:
                            styleTags = mode != null ? mode.findStyle(fixtureControl11) : "";
                            if (styleTags != null && styleTags.contains("show-as-control")) {
                                list.addAll(createControlItems(fixtureControl11, group, device, false));
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if (mode != null) {
                // In any other mode, only a fixture shared by every unit adds generic rows, bound
                // to all units together.
                list.addAll(buildItems(mode, units));
            }

            // Parameters styled show-as-control get a row keyed by their tag. With no device the
            // value is blank, and a null display text becomes empty. Taps go to an
            // ItemClickListener with code 6.
            if ((this.mode == 2) && (mode2 != null) && mode2.hasParameters()) {
                Iterator it = mode2.getParameters().iterator();
                while (it.hasNext()) {
                    Parameter parameter = (Parameter) it.next();
                    if ((parameter.style != null) && parameter.style.contains("show-as-control")) {
                        Unit unit = device;
                        Casa activity38 = (Casa) requireActivity();
                        ItemClickListener itemClickListener4 = new ItemClickListener(this, 6, parameter);
                        String valueOf = String.valueOf(parameter.tag);
                        String localizedName = parameter.localizedName();
                        String displayText = unit == null ? "" : parameter.getDisplayText(activity38, unit);
                        list.add(new ParameterControlItem(valueOf, localizedName, null, displayText != null ? displayText : "", itemClickListener4));
                    }
                }
            }
        }


        // The list is submitted once, after every section has been added.
        adapter.submitList(submitList);
    }

    /**
     * Triggers the controller of the unit's context with the control's owner index and the flag.
     * Without a device nothing happens, whatever multiHolder holds.
     */
    public final void applyControlValue(FixtureControl fixtureControl, Controllable multiHolder, boolean bl) {
        if (this.device != null) {
            ArrayList<Unit> arrayList = new ArrayList<>();
            if (this.device != null) {
                arrayList.add(this.device);
            } else if (multiHolder != null) {
                arrayList.addAll(multiHolder.getUnits());
            }
            for (Unit unit : arrayList) {
                int n = fixtureControl.getOwner();
                unit.context.controller.onTrigger(unit, n, bl);
            }
        }
    }

    /**
     * Converts f to a raw value through the control and writes it into bits128.copy(), returning
     * that result; device must be non-null. When the device has no state, writeValue receives null
     * and the method returns null.
     */
    public final Bits128 updateControlState(FixtureControl fixtureControl, float f) {
        Bits128 bits128 = this.device.getState();
        Bits128 bits1282 = null;
        if (bits128 != null) {
            bits1282 = bits128.copy();
        }
        fixtureControl.writeValue(fixtureControl.toRawValue(f), bits1282);
        return bits1282;
    }

    @Override
    public final void onSceneChanged(Scene controlShot) {
        // Any scene change rebuilds the whole list instead of patching single rows.
        this.refreshControls();
    }

    @Override
    public final void onUnitChanged(Unit unit) {
        // Any unit change also triggers a full rebuild, which reads fresh state for every row.
        this.refreshControls();
    }

    @Override
    public final void onResume() {
        // Registering here and removing in onPause limits domain callbacks to the time the sheet
        // is resumed. The refresh picks up changes made while it was paused.
        super.onResume();
        ((Casa)this.requireActivity()).domain.addListener(this);
        this.refreshControls();
    }

    @Override
    public final void onPause() {
        super.onPause();
        ((Casa)this.requireActivity()).domain.removeListener(this);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflates the sheet's layout. The root must be a LinearLayout, since it is cast and
        // returned below.
        View view = layoutInflater.inflate(2131492899, viewGroup, false);
        // n tracks which required view is being checked, so the exception names the first one
        // missing: the RecyclerView, then the drag handle.
        int n = 2131296432;
        RecyclerView recyclerView = (RecyclerView)ViewFinder.findView(view, 2131296432);
        if (recyclerView != null) {
            n = 2131296620;
            if ((BottomSheetDragHandleView) ViewFinder.findView(view, 2131296620) != null) {
                LinearLayout linearLayout = (LinearLayout)view;
                // Each renderer class is registered with the wrapper, then createRendererRegistry
                // builds the registry the adapter uses. The seven classes match the seven row
                // kinds that createControlItems and buildItems produce.
                TaggedWrapper multiHolder = new TaggedWrapper(9);
                Iterator iterator = Arrays.asList(
                        new Class[]{SliderControlRenderer.class, SwitchControlRenderer.class,
                                ParameterControlRenderer.class, ButtonControlRenderer.class,
                                RGBControlRenderer.class, XYControlRenderer.class,
                                JoystickControlRenderer.class }
                ).iterator();
                while (iterator.hasNext()) {
                    Class cls = (Class) iterator.next();
                    multiHolder.registerRenderer(cls);
                }
                MultiHolder multiHolder2 = multiHolder.createRendererRegistry();

                this.adapter = new RendererAdapter(multiHolder2);
                // With no item animator, rebuilt lists replace their rows without change
                // animations.
                recyclerView.setItemAnimator(null);
                Casa casa = (Casa)this.requireActivity();
                // Row spacing comes from a dimension resource, in pixels, and is applied through
                // SpacingItemDecoration.
                int dimensionPixelSize = casa.getResources().getDimensionPixelSize(2131166054);
                recyclerView.addItemDecoration(new SpacingItemDecoration(dimensionPixelSize));
                recyclerView.setAdapter(this.adapter);

                return linearLayout;
            }
        }
        // Reaching here means one of the two views is absent. getResourceName turns n into its
        // resource name for the message.
        String string = "Missing required view with ID: ";
        String string2 = string.concat(view.getResources().getResourceName(n));
        NullPointerException nullPointerException = new NullPointerException(string2);
        throw nullPointerException;
    }

    /**
     * The row of a push-button control (data types 17 and 18): the name from the item factory on
     * the label, and on the button the unit's decal for the control (offset 256, as the control
     * view shows it), or the one the units share, falling back to the control's own label.
     */
    public static List createButtonItems(FixtureControl fixtureControl, Controllable group, Unit unit, RoleInfoClickListener clickListener, View.OnTouchListener touchListener) {
        // The key uses the same key-plus-owner form as the other rows built by createControlItems.
        String key = fixtureControl.getKey() + fixtureControl.getOwner();
        String title = ControlItemFactory.getDisplayName(fixtureControl, group, clickListener != null);
        String fallback = fixtureControl.getLabel();
        String decal;
        if (unit != null) {
            decal = unit.labelFor(fixtureControl, 256, fallback);
        } else if (group != null) {
            decal = Unit.formatLabelAt(fixtureControl, group.getUnits(), 256, fallback);
        } else {
            decal = fallback;
        }
        return Collections.singletonList(new ButtonControlItem(key, title, clickListener, decal, touchListener));
    }
}
