/*
 * Builds a scrollable panel of light controls for a Controllable model, optionally narrowed to one
 * selected Unit, and shows it inside a GridHelpDialog overlay. onPrepareStart clears the container
 * and the children list, then walks level, colour-temperature, presence, driver, white-balance and
 * colour controls, grouped controls and parameters, routing each through addControlViews.
 * addControlViews inflates the views and wraps them in PageCallback objects that are stored in
 * children. setActive, setColors, isActive and refresh fan out over children, so a change in one
 * control reaches its siblings. When nothing is added, or the background is clicked, the page
 * hides itself and dismisses the overlay.
 */
package veldenia.ambi.pages;


import app.ui.listeners2.ItemClickListener;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import sorting.CommandComparator;
import errors.ErrorLog;
import app.bluetooth.gatt.DoneCallback;
import app.log.DeviceLog;
import app.model.Cell;
import app.model.ChangeEvent;
import app.model.ColorSourceControl;
import app.model.Controllable;
import app.model.DimmerControl;
import app.model.Fixture;
import app.model.FixtureControl;
import app.model.Parameter;
import app.model.SceneRefWrapper;
import app.model.TemperatureControl;
import app.model.Unit;
import app.model.Vendor;
import app.model.VerticalControl;
import app.model.WhiteColorBalanceControl;
import app.model.WhiteControl;
import types.ControlTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//--- Container for controls
public class ControlsPage extends BaseScreenFragment implements View.OnTouchListener, PageCallback
{
    /**
     * PageCallback wrappers for every control view built by addControlViews. They are cleared at
     * the start of each onPrepareStart, so a rebuild keeps no callbacks for views that were
     * removed.
     */
    public final ArrayList children;
    public Controllable model;
    /**
     * When true and a unit is selected, onPrepareStart also adds the unit's grouped controls, the
     * categorised extra controls and its show-as-control parameters.
     */
    public boolean showControls;
    /**
     * Dialog that shows this page's view. It is set in onViewCreated and cleared once it is
     * dismissed in onClick or onHidden.
     */
    public GridHelpDialog overlay;
    /**
     * Selected unit, whose mode's controls take precedence over the controller the units share;
     * null means the whole model is controlled.
     */
    public Unit selection;
    public DoneCallback host;

    public ControlsPage()
    {
        this.children = new ArrayList();
    }

    /**
     * Parses one segment of the form label{min,max,value,control}. Text before '{' is resolved
     * through the fixture as the label, and the comma fields become min, max, value and the
     * control string; a missing '}' lets the code run to the end of the string. Returns null for
     * blank input and only the label when there is no code. Example: "Low{0,127,10}" gives label
     * Low, min 0, max 127 and value 10.
     */
    public static JSONObject parseSegment(String s, FixtureControl fixtureControl, Fixture fixture) throws JSONException
    {
        if (!UiUtils.hasText(s))
        {
            return null;
        }
        JSONObject segment = new JSONObject();
        int tag = s.indexOf("{");
        String display = tag == -1 ? s : s.substring(0, tag);
        segment.put("label", fixture.resolveString(display));
        if (tag == -1)
        {
            return segment;
        }
        int tagEnd = s.indexOf("}");
        String code = s.substring(tag + 1, tagEnd == -1 ? s.length() : tagEnd);
        if (!UiUtils.hasText(code))
        {
            return segment;
        }
        // String.split drops trailing empty fields, so "{5,,}" yields one field, while an empty
        // leading field as in "{,9}" reaches parseLevel and falls back to the control's default
        // value.
        String[] split = code.split(",");
        int size = split.length;

        // The fourth field is stored as text, without parsing.
        if (size > 3)
        {
            String controlIcon = split[3];
            segment.put("control", controlIcon);
        }

        if (size > 0)
        {
            int min = parseLevel(split[0], fixtureControl);
            segment.put("min", min);
        }

        if (size > 1)
        {
            int max = parseLevel(split[1], fixtureControl);
            segment.put("max", max);
        }

        if (size > 2)
        {
            int value = parseLevel(split[2], fixtureControl);
            segment.put("value", value);
        }

        return segment;
    }

    /**
     * Inflates one view per icon layout of the control, or reuses controlsCell, then wraps each in
     * a ColorWheelView or FixtureControlView, attaches it to callback and collects it in children.
     * For a control of data type 0x10 whose key starts with '$', the fixture's control_segments
     * string is first parsed into a JSON segment list, which is handed to each FixtureControlView.
     * When controlsCell is given, nothing is added to container and no view ids are set.
     */
    public static void addControlViews(Casa casa, ViewGroup container, FixtureControl fixtureControl, Controllable controllable, boolean useContextualSettings, ViewGroup controlsCell, Unit selectionUnit, Collection children, PageCallback callback)
    {
        JSONArray jsonArray = null;

        if (fixtureControl != null) {
            int dataType = fixtureControl.getDataType();

            // Check if this can be a segmented concept
            if (dataType == 0x10) {
                Fixture settings = fixtureControl.getSettings();
                String originalKey = fixtureControl.getKeyOrIdentifier();
                if (originalKey.startsWith("$")) {
                    String segmentsString = settings.getStringFrom(originalKey, "control_segments");
                    if (segmentsString != null) {
                        jsonArray = new JSONArray();
                        List<JSONObject> jsonArrayList = new ArrayList();

                        String[] splits = segmentsString.split("\\|");

                        // Implied start for a segment without its own min: one past the previous
                        // segment's max, or one past its min when it had no max. Example:
                        // "Off{0,0}|Low{1,100}|High" gives High a min of 101.
                        int previousMax = 0;

                        for (String controlSegment : splits) {
                            JSONObject segment;
                            try {
                                segment = parseSegment(controlSegment, fixtureControl, settings);
                            } catch (JSONException e) {
                                // A malformed segment is skipped rather than aborting the whole
                                // list.
                                continue;
                            }
                            if (segment == null) {
                                continue;
                            }
                            if (segment.has("min")) {
                                previousMax = segment.optInt("min");
                            } else {
                                try {
                                    segment.put("min", previousMax);
                                } catch (JSONException e2) {
                                }
                            }
                            if (segment.has("max")) {
                                previousMax = segment.optInt("max") + 1;
                            } else {
                                previousMax += 1;
                            }
                            jsonArray.put(segment);
                            jsonArrayList.add(segment);
                        }

                        // jsonArray keeps the written order for the views, while this array holds
                        // the same objects, so the max and value set below also show through
                        // jsonArray.
                        JSONObject[] segments = (JSONObject[]) jsonArrayList.toArray(new JSONObject[jsonArrayList.size()]);
                        // The max fill-in below depends on this order, because each segment's min
                        // bounds the default max of the segment that follows it.
                        Arrays.sort(segments, 0, segments.length, new CommandComparator(7));
                        // Starts one past the mask, so the first segment lacking a max ends at the
                        // mask itself, e.g. 255 for a mask of 255.
                        long max = fixtureControl.getMask();
                        max += 1;
                        for (JSONObject json : segments) {
                            int segmentMax;
                            if (json.has("max")) {
                                segmentMax = json.optInt("max");
                            } else {
                                segmentMax = ((int) max) - 1;
                                try {
                                    json.put("max", segmentMax);
                                } catch (JSONException e2) {
                                }
                            }

                            boolean hasSegmentValue = json.has("value");
                            int segmentMin = json.optInt("min", 0);
                            int segmentValue;
                            if (hasSegmentValue) {
                                segmentValue = json.optInt("value");
                            } else {
                                segmentValue = segmentMin;
                            }
                            // A missing value, or one outside [min, max], is reset to min; e.g.
                            // min 10, max 20 and value 25 becomes 10.
                            if (!hasSegmentValue || segmentValue < segmentMin || segmentValue > segmentMax) {
                                try {
                                    json.put("value", segmentMin);
                                } catch (JSONException e3) {
                                }
                            }
                            // A following segment without its own max ends just below this one's min
                            max = segmentMin;
                        }
                    }
                }
            }
        }

        int[] iconResIds;
        // Counts inflated views and becomes each view's id; it stays 0 when controlsCell is
        // reused.
        int i2 = 0;

        // If (slider style is boolean sensor) and (segments aren't likely), then just a boolean slider, else use the normal segmented or icon symbol.
        if (selectionUnit == null || !fixtureControl.isSensorLike() || fixtureControl.getDataType() != 0x10 || fixtureControl.getMask() != 1L || jsonArray != null) {
            iconResIds = fixtureControl.getIconResIds();
        } else {
            iconResIds = new int[]{R.layout.view_control_boolean};
        }

        for (int i : iconResIds) {
            ViewGroup controlView = controlsCell != null ? controlsCell : (ViewGroup) casa.getLayoutInflater().inflate(i, null);
            if (controlsCell == null) {
                int n = i2;
                i2++;
                controlView.setId(n);
            }
            PageCallback fixtureControlView;
            // i2 was already incremented, so 3 means the third layout in the list; with a reused
            // cell it never reaches 3.
            if (i2 == 3) {
                fixtureControlView = new ColorWheelView(controlView, controllable, casa, fixtureControl);
            } else {
                fixtureControlView = new FixtureControlView(selectionUnit, fixtureControl, controlView, controllable, useContextualSettings, casa, jsonArray);
            }

            if (controlsCell == null && container != null) {
                // 8 is View.GONE: the view's second child is hidden when the view is placed
                // directly in the container.
                controlView.getChildAt(1).setVisibility(8);

                // For this vendor's domain, a Cell's controls of data type 0x13 are built and
                // attached but not shown in the container.
                if (casa.domain.matchesVendor(Vendor.Flos) && (controllable instanceof Cell)) {
                    if (fixtureControl.getDataType() != 0x13) {
                        container.addView(controlView);
                    }
                } else {
                    container.addView(controlView);
                }
            }
            // Attached and collected even when not added to the container, so it still takes part
            // in setActive, setColors and refresh.
            fixtureControlView.attach(callback);
            if (children != null) {
                children.add(fixtureControlView);
            }
        }
    }

    /**
     * Turns one segment field into a level. A blank field gives the control's default, a leading
     * '<' or '>' subtracts or adds 1, and a trailing '%' scales the mask; any other text must be
     * an integer, or Integer.parseInt throws NumberFormatException. Example: "<40" gives 39.
     */
    public static int parseLevel(String value, FixtureControl c)
    {
        if (!UiUtils.hasText(value))
        {
            return c.defaultValue;
        }
        int delta = 0;
        if (value.startsWith("<"))
        {
            value = value.substring(1);
            delta = -1;
        }
        else if (value.startsWith(">"))
        {
            value = value.substring(1);
            delta = 1;
        }
        if (value.endsWith("%"))
        {
            float position = UiUtils.clamp(Float.parseFloat(value.substring(0, value.length() - 1)) / 100f);
            // Example with a mask of 255 and a clamped position of 0.5: round(127.5) is 128, and a
            // '<' prefix gives 127. Math.max keeps "<0%" from becoming -1.
            int level = Math.max(0, Math.round(c.getMask() * position) + delta);
            // A nonzero position never ends up at level 0
            if (position != 0.0 && level == 0)
            {
                // E.g. 1% of a mask of 15 rounds to 0 and is raised to 1.
                level = 1;
            }
            DeviceLog.info(String.format(Locale.US, "Control '%s' POS=%.2f%% %+d --> STATE=%d", (new Object[]{c.getDisplayName(), Float.valueOf(100 * position), Integer.valueOf(delta), Integer.valueOf(level)})));
            return level;
        }
        else
        {
            return Integer.parseInt(value) + delta;
        }
    }

    /**
     * Returns the first unit's mode when every unit's mode has the same fixtureId, so one set of
     * controls can serve them all. Returns null for an empty list or as soon as any fixtureId
     * differs.
     */
    public static Fixture findCommonController(List units)
    {
        Fixture controller = units.isEmpty() ? null : ((Unit) units.get(0)).mode;
        if (controller != null)
        {
            for (Unit unit : (List<Unit>) units)
            {
                if (unit.mode.fixtureId != controller.fixtureId)
                {
                    return null;
                }
            }
        }
        return controller;
    }

    @Override
    public final void onPrepareStart()
    {
        ViewGroup root = (ViewGroup) getView();
        // getView() is null until the view exists.
        if (root == null)
        {
            return;
        }
        // Clicks on the background reach onClick, which hides the page.
        root.setOnClickListener(this);
        ViewGroup container = (ViewGroup)root.findViewById(R.id.controls_container);
        // On tablets the scroller is capped at 90 mm wide and the container gets 24 dp of padding.
        if (((Casa)requireActivity()).isTabletLayout())
        {
            ScrollView scroller = (ScrollView)container.getParent();

            Casa casa = (Casa)requireActivity();
            DisplayMetrics metrics = casa.getResources().getDisplayMetrics();
            // Width of 90 mm in pixels
            int WIDTH_PX = Math.round(metrics.xdpi * 90.0F / 25.4F);
            if (metrics.widthPixels > WIDTH_PX)
            {
                // With an xdpi of 320 the cap is round(320 * 90 / 25.4) = 1134 pixels.
                scroller.getLayoutParams().width = Math.round(WIDTH_PX);
            }
            int padding = Math.round(metrics.density * 24F);
            container.setPadding(padding, padding, padding, padding);
        }
        // Removes the views and callbacks of any earlier call, so this method can rebuild the page
        // repeatedly without duplicates.
        container.removeAllViews();
        children.clear();
        // A scene reference gets a single dimmer control built from a fixed JSON description, and
        // nothing else.
        if (model instanceof SceneRefWrapper)
        {
            JSONObject wrapperConfiguration;
            try
            {
                wrapperConfiguration = new JSONObject("{\"type\":\"dimmer\", \"length\":8}");
            }
            catch (Exception ex)
            {
                ErrorLog.log((new StringBuilder("fake ")).toString(), ex, ex);
                return;
            }
            // The dimmer sets the reference's level, not a unit's (showControls picks a scene's
            // only unit).
            selection = null;
            addControl(container, FixtureControl.fromJson((Casa)requireActivity(), wrapperConfiguration));
            return;
        }
        // Each section takes its controls, in order of preference, from the selected unit's
        // fixture, from the controller all units share, or from the first unit that has such a
        // control.
        List units = model.getUnits();
        Fixture controller = findCommonController(units);
        Fixture unitFixture = selection != null ? selection.mode : null;
        ArrayList arraylist = children;
        // A selected unit's own level controls are bound to the model through addControlTo.
        if (unitFixture != null && unitFixture.getLevelControls().size() > 0)
        {
            for (FixtureControl control : (ArrayList<FixtureControl>) unitFixture.getLevelControls())
            {
                if (unitFixture.isHiddenControl(control))
                {
                    continue;
                }
                addControlTo(container, control, true, null);
            }
        }
        else if (model.isDimmable())
        {
            // Without a shared controller that has level controls, only the first unit's
            // levelControl is shown, bound to the model.
            if (controller == null || controller.getLevelControls().size() <= 0)
            {
                for (Unit unit : (List<Unit>) units)
                {
                    DimmerControl control = unit.mode.levelControl;
                    if (control != null)
                    {
                        addControl(container, control);
                        break;
                    }
                }
            }
            else
            {
                for (FixtureControl control : (ArrayList<FixtureControl>) controller.getLevelControls())
                {
                    if (controller.isHiddenControl(control))
                    {
                        continue;
                    }
                    // Each shared control is bound to a SliderValueItem built from all units and
                    // the control instead of to the model.
                    addControlViews((Casa)requireActivity(), container, control, new SliderValueItem(units, control, 0), true, null, selection, arraylist, this);
                }
            }
        }
        int[] temperatureRange = new int[2];
        // The unit branch needs more than one temperature control. With just one, the Kelvin-range
        // branch runs instead and uses the first unit with a colorTemperatureControl whenever the
        // shared controller also has at most one.
        if (unitFixture != null && unitFixture.getColorTemperatureControls().size() > 1)
        {
            for (FixtureControl control : (ArrayList<FixtureControl>) unitFixture.getColorTemperatureControls())
            {
                if (unitFixture.isHiddenControl(control))
                {
                    continue;
                }
                addControlViews((Casa)requireActivity(), container, control, new SliderValueItem(units, control, 0), true, null, selection, arraylist, this);
            }
        }
        else if (model.getKelvinRange(temperatureRange))
        {
            if (controller == null || controller.getColorTemperatureControls().size() <= 1)
            {
                for (Unit unit : (List<Unit>) units)
                {
                    TemperatureControl control = unit.mode.colorTemperatureControl;
                    if (control != null)
                    {
                        addControl(container, control);
                        break;
                    }
                }
            }
            else
            {
                for (FixtureControl control : (ArrayList<FixtureControl>) controller.getColorTemperatureControls())
                {
                    if (controller.isHiddenControl(control))
                    {
                        continue;
                    }
                    addControlViews((Casa)requireActivity(), container, control, new SliderValueItem(units, control, 0), true, null, selection, arraylist, this);
                }
            }
        }
        // Presence, driver and white balance follow one pattern: with no selected unit the first
        // unit that has the control supplies it, and with a selection only that unit's fixture is
        // used.
        if (model.isActive())
        {
            if (unitFixture == null)
            {
                for (Unit unit : (List<Unit>) units)
                {
                    VerticalControl control = unit.mode.presenceControl;
                    if (control != null)
                    {
                        addControl(container, control);
                        break;
                    }
                }
            }
            else
            {
                if (unitFixture.presenceControl != null)
                {
                    addControl(container, unitFixture.presenceControl);
                }
            }
        }
        if (model.isEnabled())
        {
            if (unitFixture == null)
            {
                for (Unit unit : (List<Unit>) units)
                {
                    WhiteControl control = unit.mode.driverControl;
                    if (control != null)
                    {
                        addControl(container, control);
                        break;
                    }
                }
            }
            else
            {
                addControl(container, unitFixture.driverControl);
            }
        }
        if (model.isOn())
        {
            if (unitFixture == null)
            {
                for (Unit unit : (List<Unit>) units)
                {
                    WhiteColorBalanceControl control = unit.mode.whiteBalanceControl;
                    if (control != null)
                    {
                        addControl(container, control);
                        break;
                    }
                }
            }
            else
            {
                addControl(container, unitFixture.whiteBalanceControl);
            }
        }
        // Colour controls appear unless the colour mode is 1. The brightness control is added only
        // when it is a different object from the primary colour control, so the same control is
        // not shown twice.
        if (model.getColorMode() != 1)
        {
            if (unitFixture == null)
            {
                for (Unit unit : (List<Unit>) units)
                {
                    FixtureControl control = unit.mode.getPrimaryColorControl();
                    if (control != null)
                    {
                        addControl(container, control);
                        ColorSourceControl source = unit.mode.brightnessControl;
                        if (source != null && source != control)
                        {
                            addControl(container, source);
                        }
                        break;
                    }
                }
            }
            else
            {
                FixtureControl control = unitFixture.getPrimaryColorControl();
                ColorSourceControl source = unitFixture.brightnessControl;
                if (control != null)
                {
                    addControl(container, control);
                }
                if (source != null && control != source)
                {
                    addControl(container, source);
                }
            }
        }
        // With showControls and a selection, the unit's controls are grouped and bound to the
        // model; otherwise the shared controller's controls are grouped with units, so each one
        // binds through a SliderValueItem.
        if (showControls && unitFixture != null)
        {
            addGroupedControls(container, unitFixture, null);
            for (FixtureControl control : (ArrayList<FixtureControl>) unitFixture.getControls())
            {
                // Categories 6 and 9 are always added. Category 14 (when bitLength is nonzero), 20
                // and 21 need the controller's style for the control to contain show-as-control,
                // so none of them appear without a common controller.
                int type = ControlTypes.categoryOf(control.getDataType());
                String ctrl;
                switch (type)
                {
                case 6:
                case 9:
                    addControl(container, control);
                    break;

                case 14:
                    if (control.bitLength != 0)
                    {
                        ctrl = controller != null ? controller.findStyle(control) : "";
                        if (ctrl == null || !ctrl.contains("show-as-control"))
                        {
                            break;
                        }
                        addControl(container, control);
                    }
                    break;

                case 20:
                case 21:
                    ctrl = controller != null ? controller.findStyle(control) : "";
                    if (ctrl == null || !ctrl.contains("show-as-control"))
                    {
                        break;
                    }
                    addControl(container, control);
                    break;

                default:
                    break;
                }
            }
        }
        else
        if (controller != null)
        {
            addGroupedControls(container, controller, units);
        }

        //--- Also add device parameters
        if (showControls && unitFixture != null && unitFixture.hasParameters())
        {
            // Only parameters styled show-as-control get a row. The row's click goes to an
            // ItemClickListener, and bindLabel writes the current value into the row's value text.
            for (Parameter parameter : (ArrayList<Parameter>) unitFixture.getParameters())
            {
                String ctrl = parameter.style;
                if (ctrl == null || !ctrl.contains("show-as-control"))
                {
                    continue;
                }

                View item = ((Casa)requireActivity()).getLayoutInflater().inflate(R.layout.block_parameter, null);
                TextView label = (TextView)item.findViewById(R.id.item_label);
                TextView valueText = (TextView)item.findViewById(R.id.label_text);
                label.setText(parameter.localizedName());
                item.setTag(parameter);
                item.setOnClickListener(new ItemClickListener(this, 8, parameter));
                parameter.bindLabel((Casa)requireActivity(), getView(), valueText, selection);

                container.addView(item);
            }
        }

        // An empty page closes itself at once, as if its background had been clicked.
        if (container.getChildCount() == 0)
        {
            onClick(root);
        }
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle args)
    {
        DeviceLog.debug((new StringBuilder()).append(this).append("onCreateView").toString());
        // Inflated without attaching; onViewCreated then hosts the view in the overlay.
        return inflater.inflate(R.layout.block_control_items, container, false);
    }

    @Override
    public final void setupToolbarButtons()
    {
        ((Casa)requireActivity()).ui.removeOcchioViews();
    }

    /**
     * Forwards to every child except the one that reported the change, passing each child itself
     * as the sender.
     */
    @Override
    public final void setActive(PageCallback from, boolean fast)
    {
        for (PageCallback child : (ArrayList<PageCallback>) children)
        {
            if (child != from)
            {
                child.setActive(child, fast);
            }
        }
    }

    /**
     * Binds the control to the model without contextual settings and adds it straight into the
     * container.
     */
    public final void addControl(ViewGroup container, FixtureControl fixtureControl)
    {
        addControlTo(container, fixtureControl, false, null);
    }

    /**
     * Uses the page's model as the controllable, its selection and children, and the page as the
     * callback. Passing a controlsCell fills that cell instead of adding a view to the container.
     */
    public final void addControlTo(ViewGroup container, FixtureControl fixtureControl, boolean useContextualSettings, ViewGroup controlsCell)
    {
        addControlViews((Casa)requireActivity(), container, fixtureControl, model, useContextualSettings, controlsCell, selection, children, this);
    }

    @Override
    public final void attach(PageCallback parent)
    {
        throw null;
    }

    /**
     * Relays a colour change to every child except its source and keeps the original sender, so
     * the colour views stay in step.
     */
    @Override
    public final void setColors(PageCallback from, float[] colors)
    {
        for (PageCallback child : (ArrayList<PageCallback>) children)
        {
            if (child != from)
            {
                child.setColors(from, colors);
            }
        }
    }

    /**
     * Walks the fixture's sorted controls and places a run of neighbours that form a split set
     * together in one block_splitted_controls view; all other visible controls are added one by
     * one. Controls styled hidden-control are skipped. With units, each control binds to a
     * SliderValueItem over those units; with null, it binds to the model.
     */
    public final void addGroupedControls(ViewGroup container, Fixture unitFixture, List units)
    {
        List controls = unitFixture.getControlsSorted();
        // Controls already placed in a split block; the outer loop skips them when it reaches
        // them.
        ArrayList handledControls = new ArrayList();

        for (FixtureControl control : (List<FixtureControl>) controls)
        {
            if (handledControls.contains(control))
            {
                continue;
            }
            String ctrl = unitFixture.findStyle(control);
            if (ctrl == null || !ctrl.contains("hidden-control"))
            {
                int kind = AddressFormat.kindOf(control);
                // A control of kind 1 never starts or joins a split block.
                if (kind != 1)
                {
                    // Collect up to 4 neighbouring controls of distinct kinds sharing the same label suffix
                    int flags = controls.indexOf(control);
                    FixtureControl batch[] = new FixtureControl[4];
                    batch[0] = control;
                    int types[] = new int[4];
                    types[0] = kind;
                    // Labels are compared from their second character on, so "Acool" and "Bcool"
                    // share the suffix.
                    String pre = control.getLabel().substring(1);
                    // At most three following controls are examined, stopping at the end of the
                    // list.
                    int lastAdded = Math.min(flags + 4, controls.size());
                    int j = flags + 1;
                    do
                    {
                        if (j >= lastAdded)
                        {
                            break;
                        }
                        FixtureControl candidate = (FixtureControl)controls.get(j);
                        int candidateType = AddressFormat.kindOf(candidate);
                        if (candidateType == 1)
                        {
                            break;
                        }
                        String candidatePrefix = candidate.getLabel().substring(1);

                        if (!Objects.equals(pre, candidatePrefix))
                        {
                            break;
                        }

                        // A candidate whose kind is already in the batch ends it; since unused
                        // slots of types hold 0, a candidate of kind 0 ends it too.
                        boolean match = false;
                        for (int k = 0; k < 4; k++)
                        {
                            if (candidateType == types[k])
                            {
                                match = true;
                                break;
                            }
                        }
                        if (match)
                        {
                            break;
                        }
                        // The candidate's slot, 1 to 3, equals its offset from the first control.
                        int cat = j - flags;
                        batch[cat] = candidate;
                        types[cat] = candidateType;
                        j++;
                    } while (true);
                    // Batch size, from 1 to 4.
                    int val = j - flags;
                    // Only a full set of four, or a pair whose categories minus one differ in the
                    // lowest bit only, is split. Categories 1 and 2 give 0^1 = 1, and 3 and 4 give
                    // 2^3 = 1; 1 and 3 give 0^2 = 2 and stay single. A batch of three is never
                    // split.
                    if (val == 2 && ((ControlTypes.categoryOf(types[0]) - 1) ^ (ControlTypes.categoryOf(types[1]) - 1)) == 1 || val == 4)
                    {

                        handledControls.addAll(Arrays.asList(batch).subList(0, val));
                        ViewGroup group = (ViewGroup) ((Casa)requireActivity()).getLayoutInflater().inflate(R.layout.block_splitted_controls, null);
                        // Category n picks ids[n - 1]: 1 left, 2 top, 3 right and 4 bottom.
                        int ids[] = {
                                R.id.controls_split_left,
                                R.id.controls_split_top,
                                R.id.controls_split_right,
                                R.id.controls_split_bottom
                        };

                        int n0 = 0;
                        for (int j1 = 0; j1 < 4; j1++)
                        {
                            // A zero type marks an empty slot. n0 advances on every slot, so it
                            // stays equal to j1 and picks the matching batch entry.
                            if (types[j1] != 0)
                            {
                                int id = ControlTypes.categoryOf(types[j1]);
                                ViewGroup cell = (ViewGroup)group.findViewById(ids[id - 1]);
                                // 0 is View.VISIBLE; the cell and its first child are shown only
                                // for filled slots.
                                cell.setVisibility(0);
                                cell.getChildAt(0).setVisibility(0);
                                if (units != null)
                                {
                                    addControlViews((Casa)requireActivity(), container, batch[n0], new SliderValueItem(units, batch[n0], 0), true, cell, selection, children, this);
                                } else
                                {
                                    addControlTo(container, batch[n0], true, cell);
                                }
                            }
                            n0++;
                        }

                        container.addView(group);
                        // The batch is placed, so the single-control path below is skipped.
                        continue;
                    }
                }
                // Also reached for batches that were not split: only the first control is added
                // here, and the rest are checked again when the loop reaches them.
                if (units != null)
                {
                    addControlViews((Casa)requireActivity(), container, control, new SliderValueItem(units, control, 0), true, null, selection, children, this);
                }
                else
                {
                    addControlTo(container, control, true, null);
                }
            }
        }
    }

    public final void onSelectionChanged(Unit selection)
    {
    }

    /**
     * Called by UI.hideControls before the page is hidden: the overlay dialog that shows this
     * page's view is cancelled with it.
     */
    public final void onHidden()
    {
        // Dismisses the overlay through its click handler and drops the reference, so a later
        // onClick does not dismiss it a second time.
        if (overlay != null)
        {
            overlay.onClick(null);
            overlay = null;
        }
    }

    @Override
    public final boolean isActive()
    {
        // True as soon as any child reports active; false when there are no children.
        for (PageCallback child : (ArrayList<PageCallback>) children)
        {
            if (child.isActive())
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void refresh()
    {
        for (PageCallback child : (ArrayList<PageCallback>) children)
        {
            child.refresh();
        }
    }

    @Override
    public final void onChange(ChangeEvent event)
    {
        // Rebinds the label of each of the selected unit's parameters whose tag equals the event's
        // tag, passing null for the value text view.
        for (Parameter p : (ArrayList<Parameter>) selection.mode.getParameters())
        {
            if (p.tag == event.tag)
            {
                p.bindLabel((Casa)requireActivity(), getView(), null, selection);
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        Casa activity = (Casa)requireActivity();
        // The page's view is shown through a GridHelpDialog rather than in the activity layout.
        // The dialog gets the view, listens to its layout changes and uses the dark gray colour as
        // its backdrop.
        GridHelpDialog overlay = new GridHelpDialog();
        overlay.activity = activity;
        // -1 is MATCH_PARENT on both sides, so the view fills the dialog with no margins.
        ViewGroup.MarginLayoutParams content = new ViewGroup.MarginLayoutParams(-1, -1);
        content.setMargins(0, 0, 0, 0);
        view.setLayoutParams(new FrameLayout.LayoutParams(content));
        overlay.rootView = view;
        // Transparent, so the dialog's backdrop colour shows through.
        view.setBackgroundColor(0);
        overlay.rootView.addOnLayoutChangeListener(overlay);
        overlay.backgroundColor = ((Casa)requireActivity()).getResources().getColor(R.color.gray_dark, null);
        overlay.show(((Casa)requireActivity()).getSupportFragmentManager(), "Controls");
        // The tag maps the view back to this page.
        view.setTag(this);
        this.overlay = overlay;
    }

    @Override
    public final void onClick(View view)
    {
        DeviceLog.info((new StringBuilder()).append(this).append(" onClick view=").append(view).toString());
        // Ignores clicks that arrive after the fragment was removed or its view destroyed.
        if (!isAdded() || getView() == null)
        {
            return;
        }
        ((Casa)requireActivity()).ui.hideControls();
        if (overlay != null)
        {
            overlay.onClick(null);
            overlay = null;
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        // Returning false leaves touches to the normal click handling.
        return false;
    }
}
