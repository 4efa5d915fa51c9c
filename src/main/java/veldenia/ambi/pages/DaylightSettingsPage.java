/*
 * Shows and edits the daylight settings of the Scene held in presenter.primary, reading every
 * value from that scene and writing each change straight back to it. onViewCreated must run first,
 * because it creates the two axis labels and takes the scene's curve, which updateAxes and
 * redrawGraph then fill or replace. onPrepareStart binds the rows and toggles of the inflated
 * layout and inserts six slider rows once; updateModeLabels then shows or hides rows for the
 * current mode. onClick handles row taps and mode menu choices, and opens the graph, sensor and
 * interval editors, whose results come back through GraphEditorCallbacks. redrawGraph recomputes
 * the axes, plots the curve and stores it back on the scene through setAction.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.model.Scene;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import veldenia.ambi.model.ControlPoint;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.LineGraphSeries;

import app.core.DelegatingHolder;
import errors.ErrorLog;
import app.log.DeviceLog;
import app.messaging.MessagingHelper;
import app.model.ChartLabel;
import app.model.ControlPointGraph;
import app.model.DaylightMode;
import app.model.FirmwareGrade;
import app.model.FixtureControl;
import app.model.GraphType;
import app.model.RegularScene;
import app.model.Unit;
import app.pairing.SelectionState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DaylightSettingsPage extends BaseScreenFragment {
    /**
     * Curve that is shown and edited; it stays null until updateAxes builds a default, and onClick
     * sets it to null on a mode change so that the next updateAxes builds the default for the new
     * mode.
     */
    public ControlPointGraph controlCurve;
    public GraphView graphView;
    public TextView modeName;
    public TextView modeSummary;
    public TextView sensorList;
    public TextView hintText;
    public TextView intervalText;
    /**
     * X axis range: posX..posY become the viewport's min and max x in redrawGraph, and posY is
     * also the lux end of the default curves.
     */
    public ChartLabel luxAxis;
    /**
     * Y axis range, always 0..100 percent.
     */
    public ChartLabel percentAxis;
    public ToggleButton enabledToggle;
    public ToggleButton activeToggle;
    public ToggleButton strictToggle;
    public DelegatingHolder presenter;
    /**
     * When its grade is FirmwareGradeRegular, updateModeLabels hides extra views in basic and
     * closed-loop modes.
     */
    public Network2 device;

    /**
     * Any mode without a case, such as DaylightModeNone, keeps the default id; these ids are also
     * the option ids of the mode menu, and onClick maps them back to modes.
     */
    public static String daylightModeName(Casa host, DaylightMode mode) {
        int resId = 2131820902;
        switch (mode) {
            case DaylightModeClosedLoop:
                resId = 2131820906;
                break;
            case DaylightModeOpenLoop:
                resId = 2131820904;
                break;
            case DaylightModeBasic:
                resId = 2131820908;
                break;
            case DaylightModePassThrough:
                resId = 2131820910;
                break;
        }
        return UiUtils.localizedString(host, resId);
    }
    /**
     * Inflated with attachToRoot false, so vg only supplies layout parameters and the caller adds
     * the view.
     */
    @Override
    public final View createChildView(LayoutInflater li, ViewGroup vg, Bundle savedInstanceState) {
        DeviceLog.debug(this + "onCreateView ");
        return li.inflate(2131493082, vg, false);
    }

    /**
     * The root is cast to ScrollView, and the method returns early if there is no view yet or the
     * scroll view has no child.
     */
    @Override
    public final void onPrepareStart() {
        ScrollView sv = (android.widget.ScrollView) this.getView();
        View view = sv == null ? null : sv.getChildAt(0);
        if (view == null) {
            return;
        }
        view.setBackgroundColor(((Casa) requireActivity()).getResources().getColor(2131099826, null));
        View modeRow = view.findViewById(2131297426);
        View listRow = view.findViewById(2131297430);
        View activeRow = view.findViewById(2131297440);
        View dirtyRow = view.findViewById(2131297437);
        View strictRow = view.findViewById(2131297411);
        View intervalRow = view.findViewById(2131297416);
        this.graphView = view.findViewById(2131297421);
        this.modeName = view.findViewById(2131297429);
        this.modeSummary = view.findViewById(2131297427);
        this.sensorList = view.findViewById(2131297433);
        this.hintText = view.findViewById(2131297436);
        this.intervalText = view.findViewById(2131297420);
        this.updateSensorList();
        this.intervalText.setText(UiUtils.formatValue("", ((Scene) this.presenter.primary).getZeroValue()));
        modeRow.setOnClickListener(this);
        listRow.setOnClickListener(this);
        activeRow.setEnabled(true);
        activeRow.setOnClickListener(this);
        dirtyRow.setOnClickListener(this);
        strictRow.setOnClickListener(this);
        this.graphView.setOnClickListener(this);
        intervalRow.setOnClickListener(this);
        this.enabledToggle = view.findViewById(2131297442);
        this.enabledToggle.setOnCheckedChangeListener(new SettingToggleListener2(this, activeRow, 0));
        // The listeners are attached before setChecked, so these initial states reach
        // SettingToggleListener2 whenever they change the toggle.
        this.enabledToggle.setChecked(((Scene) this.presenter.primary).isFlagG());
        this.activeToggle = view.findViewById(2131297439);
        this.activeToggle.setOnCheckedChangeListener(new SettingToggleListener2(this, dirtyRow, 1));
        this.activeToggle.setChecked(((Scene) this.presenter.primary).isDirty());
        this.strictToggle = view.findViewById(2131297413);
        this.strictToggle.setOnCheckedChangeListener(new SettingToggleListener2(this, strictRow, 2));
        // The strict toggle shows the inverse of isAutomation; onClick keeps this inversion when
        // the row is tapped.
        this.strictToggle.setChecked(!((Scene) this.presenter.primary).isAutomation());
        View hook = view.findViewById(2131297425);
        ViewGroup parent = (ViewGroup) hook.getParent();
        int childIndex = parent.indexOfChild(hook);
        // With the hook at index 0 this is getChildAt(-1), which gives null, so the rows are still
        // inserted.
        View existingChild = parent.getChildAt(childIndex - 1);
        // The slider rows are only inserted once, in front of the hook view: once they are in,
        // the first row stands just before the hook (before that, a plain line does).
        if (!(existingChild instanceof ViewGroup)) {
            // Parallel arrays indexed by slider k; for example slider 2 runs from 10 to 4000 with
            // unit "lux".
            float[] minVals = new float[]{0.0f, 0.1f, 10.0f, 1.0f, 10.0f, 10.0f};
            float[] maxVals = new float[]{100.0f, 10.0f, 4000.0f, 30.0f, 4000.0f, 4000.0f};
            int[] names = new int[]{2131820899, 2131820892, 2131820924, 2131820927, 2131820922, 2131820921};
            String[] fmts = new String[]{"%", "s", "lux", "%", "lux", "lux"};
            for (int k = 0; k < 6; k++) {
                JSONObject fc = null;
                try {
                    // The localized name is pasted into the JSON text as it is, and the unit and
                    // ranges come from the arrays above.
                    fc = new JSONObject("{\"type\":\"slider\", \"name\":\"" + UiUtils.localizedString((Casa) this.requireActivity(), names[k]) + "\",\"unit\":\"" + fmts[k] + "\",\"minf\":" + minVals[k] + ",\"maxf\":" + maxVals[k] + "}");
                } catch (Exception thr) {
                    // On a parse failure the loop stops, so only the rows built so far are
                    // inserted.
                    ErrorLog.report("fake ", thr, thr);
                    break;
                }
                FixtureControl fcs = FixtureControl.fromJson((Casa) this.requireActivity(), fc);
                View icon = ((Casa) this.requireActivity()).getLayoutInflater().inflate(fcs.getIconResIds()[0], null);
                icon.setBackground(UiUtils.loadDrawable(((Casa) this.requireActivity()).getResources(), 2131231146));
                View row = icon;
                // Each row's binding gets its index k and the shared min and max arrays.
                FixtureControlView fcv = new FixtureControlView(null, fcs, row, new SliderValueBinding(this, k, minVals, maxVals, 2), false, (Casa) this.requireActivity(), null);
                // Indices 2, 4 and 5 are the lux sliders; they show whole numbers with a scale of
                // 1.
                if (k == 2 || k == 4 || k == 5) {
                    fcv.valueFormat = "%.0f";
                    fcv.luxScale = 1.0f;
                }
                // Inserting at childIndex pushes the hook and later children right, so a step of 3
                // puts the next row after two existing siblings; offsets from the start are 0, 3,
                // 6, 9, 12 and 13, which leaves the last two rows side by side.
                parent.addView(row, childIndex);
                childIndex += k >= 4 ? 1 : 3;
            }
        }
        this.updateModeLabels();
    }

    /**
     * Sets both axis ranges from the mode, the sensor units and the current curve, and builds a
     * default curve when controlCurve is null; it must run after onViewCreated has created the
     * labels.
     */
    public final void updateAxes() {
        ChartLabel bottomLabel;
        ChartLabel leftLabel = this.luxAxis;
        ChartLabel rightLabel = this.percentAxis;
        leftLabel.posX = 0.0f;
        // In pass-through mode the x axis is a percentage from 0 to 100, not a lux range.
        if (((Scene) this.presenter.primary).getDimmer() == DaylightMode.DaylightModePassThrough) {
            leftLabel.name = UiUtils.localizedString((Casa) this.requireActivity(), 2131821187);
            leftLabel.format = "%.0f%%";
            leftLabel.posY = 100.0f;
            leftLabel.textSize = 11;
        } else {
            int maxLux;
            if (((Scene) this.presenter.primary).getDimmer() == DaylightMode.DaylightModeClosedLoop) {
                leftLabel.name = UiUtils.localizedString((Casa) this.requireActivity(), 2131821455);
            } else {
                leftLabel.name = UiUtils.localizedString((Casa) this.requireActivity(), 2131821186);
            }
            leftLabel.format = "%.0f lux";
            maxLux = 0;
            // The x range grows to the largest mode.maxLux among the sensor units.
            for (Unit unit : (ArrayList<Unit>) ((Scene) this.presenter.primary).getSiblings()) {
                int lightLevel = unit.mode.maxLux;
                maxLux = Math.max(maxLux, lightLevel);
            }
            // With no units, or all units at 0, the range falls back to 1500.
            if (maxLux == 0) {
                maxLux = 1500;
            }
            PointF endPt = ((Scene) this.presenter.primary).getAction() != null ? ((Scene) this.presenter.primary).getAction().last() : null;
            // The range also stretches to reach the curve's last point: with units up to 1200 and
            // a last point at x 1800.4, maxLux becomes 1800.
            if (endPt != null && (maxLux = Math.max(maxLux, Math.round(endPt.x))) == 0) {
                maxLux = 1500;
            }
            // Masking with -2 clears the lowest bit, rounding down to an even value: 1501 becomes
            // 1500.
            leftLabel.posY = maxLux & -2;
            leftLabel.textSize = 6;
        }
        // bottomLabel is only another name for percentAxis.
        bottomLabel = rightLabel;
        rightLabel.name = UiUtils.localizedString((Casa) this.requireActivity(), 2131821184);
        bottomLabel.format = "%.1f %%";
        bottomLabel.posX = 0.0f;
        bottomLabel.posY = 100.0f;
        bottomLabel.textSize = 11;
        // Default curves: pass-through runs from (0,0) to (100,100); open-loop falls from 100% at
        // 0 lux to 0% at the axis end; closed-loop stays flat at 100%. They use leftLabel.posY, so
        // the range has to be set first, and basic and none modes get an empty curve.
        if (this.controlCurve == null) {
            this.controlCurve = new ControlPointGraph();
            if (((Scene) this.presenter.primary).getDimmer() == DaylightMode.DaylightModePassThrough) {
                this.controlCurve.addPoint(new ControlPoint(0.0f, 0.0f));
                this.controlCurve.addPoint(new ControlPoint(100.0f, 100.0f));
            } else if (((Scene) this.presenter.primary).getDimmer() == DaylightMode.DaylightModeOpenLoop) {
                this.controlCurve.addPoint(new ControlPoint(0.0f, 100.0f));
                this.controlCurve.addPoint(new ControlPoint(leftLabel.posY, 0.0f));
            } else if (((Scene) this.presenter.primary).getDimmer() == DaylightMode.DaylightModeClosedLoop) {
                this.controlCurve.addPoint(new ControlPoint(0.0f, 100.0f));
                this.controlCurve.addPoint(new ControlPoint(leftLabel.posY, 100.0f));
            }
        }
        if (((Scene) this.presenter.primary).getDimmer() == DaylightMode.DaylightModeClosedLoop) {
            float scale = ((Scene) this.presenter.primary).getScale();
            bottomLabel.width = 0.0f;
            bottomLabel.height = scale;
        } else {
            bottomLabel.width = 0.0f;
            bottomLabel.height = 0.0f;
        }
        // Closed-loop gives the lux label a band of plus or minus progress percent around count:
        // count 500 and progress 20 give width 400 and height 600.
        if (((Scene) this.presenter.primary).getDimmer() == DaylightMode.DaylightModeClosedLoop) {
            int scale = ((Scene) this.presenter.primary).getCount();
            leftLabel.width = (1.0f - ((Scene) this.presenter.primary).getProgress() / 100.0f) * (float) scale;
            leftLabel.height = (((Scene) this.presenter.primary).getProgress() / 100.0f + 1.0f) * (float) scale;
        } else {
            leftLabel.width = 0.0f;
            leftLabel.height = 0.0f;
        }
    }

    /**
     * updateAxes runs first because it may create controlCurve and sets the ranges the viewport
     * reads; graphView must already be bound by onPrepareStart.
     */
    public final void redrawGraph() {
        this.updateAxes();
        this.graphView.removeAllSeries();
        Viewport port = this.graphView.getViewport();
        port.setXAxisBoundsManual(true);
        port.setYAxisBoundsManual(true);
        ChartLabel bottomLabel = this.percentAxis;
        port.setMinY(bottomLabel.posX);
        port.setMaxY(bottomLabel.posY);
        ChartLabel topLabel = this.luxAxis;
        port.setMinX(topLabel.posX);
        port.setMaxX(topLabel.posY);
        port.xLabelFormat = topLabel.format;
        port.yLabelFormat = bottomLabel.format;
        // The extra end point goes into this list, data, to extend the line flat to just past the
        // right edge: a last point (1200,30) on a 1500 axis adds (1501,30).
        ArrayList<ControlPoint> data = this.controlCurve.copyPoints();
        if (!data.isEmpty()) {
            PointF end = this.controlCurve.last();
            if (end.x != this.luxAxis.posY) {
                data.add(new ControlPoint(this.luxAxis.posY + 1.0f, end.y));
            }
        }
        GridLabelRenderer renderer = this.graphView.getGridLabelRenderer();
        renderer.setVerticalAxisTitleTextSize(bottomLabel.textSize);
        renderer.setHorizontalAxisTitleTextSize(topLabel.textSize);
        renderer.setHumanRounding(false);
        renderer.setVerticalLabelsVisible(false);
        renderer.setHorizontalLabelsVisible(false);
        LineGraphSeries dataSeries = new LineGraphSeries(data.toArray(CircadianProfilePage.EMPTY_POINTS));
        DisplayMetrics metrics = ((Casa) this.requireActivity()).getResources().getDisplayMetrics();
        // Padding is 16 dp, the stroke 2 dp and the point radius twice the stroke; at density 2.0
        // that is 32, 4 and 8 pixels.
        renderer.setPadding(Math.round((metrics.density * 16.0f)));
        int stroke = Math.round((metrics.density * 2.0f));
        dataSeries.setThickness(stroke);
        dataSeries.setDataPointsRadius(stroke * 2);
        dataSeries.setDrawDataPoints(true);
        dataSeries.setColor(((Casa) this.requireActivity()).getResources().getColor(2131100533, null));
        // The line is drawn stepped for every graph type except polyline.
        dataSeries.stepped = this.controlCurve.type != GraphType.GraphTypePolyline;
        // The plotted curve, including a newly built default, is written back to the scene.
        this.graphView.addSeries(dataSeries);
        ((Scene) this.presenter.primary).setAction(this.controlCurve);
    }

    /**
     * Sets the mode texts, then runs one visibility pass over the rows of the grandparent of
     * sensorList; modes without a case keep the default summary and hint ids.
     */
    public final void updateModeLabels() {
        DaylightMode calcMode = ((Scene) this.presenter.primary).getDimmer();
        this.modeName.setText(daylightModeName((Casa) this.requireActivity(), calcMode));
        int summaryResId = 2131820903;
        switch (calcMode) {
            case DaylightModeClosedLoop:
                summaryResId = 2131820907;
                break;
            case DaylightModeOpenLoop:
                summaryResId = 2131820905;
                break;
            case DaylightModeBasic:
                summaryResId = 2131820909;
                break;
            case DaylightModePassThrough:
                summaryResId = 2131820911;
                break;
        }
        this.modeSummary.setText(UiUtils.localizedString((Casa) this.requireActivity(), summaryResId));
        int hintResId = 2131820929;
        switch (calcMode) {
            case DaylightModeOpenLoop:
            case DaylightModePassThrough:
                hintResId = 2131820928;
                break;
        }
        this.hintText.setText(UiUtils.localizedString((Casa) this.requireActivity(), hintResId));
        ViewGroup container = (ViewGroup) this.sensorList.getParent().getParent();
        // The scan starts one row before the sensor list row and stops before the last child,
        // which is never changed.
        int top = container.indexOfChild((View) this.sensorList.getParent()) - 1;
        // 8 is View.GONE and 0 is View.VISIBLE; mode none hides every scanned row.
        int visMode = calcMode == DaylightMode.DaylightModeNone ? 8 : 0;
        int countyEl = container.getChildCount();
        int hookPos = 0;
        for (int k = top; k < countyEl - 1; k++) {
            View child = container.getChildAt(k);
            // Offsets are counted from the row after the one with this id; rows before it keep
            // visMode.
            if (child.getId() == 2131297438) {
                hookPos = k + 1;
            }
            // Rows after the hook that do not belong to the current mode are hidden
            int childVis = visMode;
            // Hidden offsets: open-loop and pass-through hide 0..2, 6..8 (steps) or 6..11 (other
            // types) and 12..17; closed-loop hides 12..17; basic hides 3..11 and from 18 on. For
            // example, hookPos 10 in closed-loop hides rows 22 to 27. controlCurve.type is read
            // only in the open-loop and pass-through cases, where redrawGraph has already built a
            // curve.
            if (visMode == 0 && hookPos > 0 && (calcMode == DaylightMode.DaylightModeOpenLoop || calcMode == DaylightMode.DaylightModePassThrough ? k >= hookPos && k < hookPos + 3 || k >= hookPos + 6 && k < hookPos + (this.controlCurve.type == GraphType.GraphTypeSteps ? 9 : 12) || k >= hookPos + 12 && k < hookPos + 18 : (calcMode == DaylightMode.DaylightModeClosedLoop ? k >= hookPos + 12 && k < hookPos + 18 : calcMode == DaylightMode.DaylightModeBasic && (k >= hookPos + 3 && k < hookPos + 12 || k >= hookPos + 18)))) {
                childVis = 8;
            }
            // Unchanged rows are skipped, so setVisibility is not called again for them.
            if (child.getVisibility() == childVis) {
                continue;
            }
            child.setVisibility(childVis);
        }
        if (calcMode == DaylightMode.DaylightModeBasic) {
            View e;
            ScrollView sv = (android.widget.ScrollView) this.getView();
            if (((e = (sv == null ? null : sv.getChildAt(0)).findViewById(2131297412)) != null) && this.device != null && this.device.grade == FirmwareGrade.FirmwareGradeRegular) {
                e.setVisibility(View.GONE);
            }
        }
        TextView hookEl = container.findViewById(2131297424);
        TextView valueEl = container.findViewById(2131297423);
        // Closed-loop uses its own pair of label texts and, on a regular-grade device, also hides
        // one more view.
        if (calcMode == DaylightMode.DaylightModeClosedLoop) {
            hookEl.setText(2131820913);
            valueEl.setText(2131820915);
            if (this.device != null && this.device.grade == FirmwareGrade.FirmwareGradeRegular) {
                ScrollView sv = (android.widget.ScrollView) this.getView();
                View e = (sv == null ? null : sv.getChildAt(0)).findViewById(2131297422);
                if (e != null) {
                    e.setVisibility(View.GONE);
                }
            }
        } else {
            hookEl.setText(2131820912);
            valueEl.setText(2131820914);
        }
    }

    /**
     * Joins the unit names with ", " and shows an empty string when there are no units; the init
     * flag keeps a separator off the front, giving "A, B" for two units.
     */
    public final void updateSensorList() {
        TextView view = this.sensorList;
        StringBuilder result = new StringBuilder();
        boolean init = true;
        for (Unit unit : (ArrayList<Unit>) ((Scene) this.presenter.primary).getSiblings()) {
            if (init) {
                init = false;
            } else {
                result.append(", ");
            }
            result.append(unit.name());
        }
        view.setText(result.toString());
    }

    /**
     * Creates both axis labels and takes the scene's stored curve, which may be null, before
     * updateAxes builds any missing default.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        ((Scene) this.presenter.primary).onDisplay();
        (this.luxAxis = new ChartLabel()).color = -1331;
        this.percentAxis = new ChartLabel();
        this.controlCurve = ((Scene) this.presenter.primary).getAction();
        this.updateAxes();
    }

    /**
     * Handles the back tag, the toggle rows, the mode menu options and the editor rows; any id
     * that none of these match is ignored.
     */
    @Override
    public final void onClick(View view) {
        if (view.getTag() == "back") {
            // The page is closed first; after that, PageRunnable with code 9 is queued on the UI
            // thread.
            UiUtils.closePage(this.contentView, (Casa) this.requireActivity(), this.parentScreen);
            ((Casa) this.requireActivity()).runOnUiThread(new PageRunnable(9, this));
            return;
        }
        // Each toggle row flips the scene value, then sets the toggle from the scene instead of
        // from the tap.
        if (view.getId() == 2131297440) {
            boolean newValue = !((Scene) this.presenter.primary).isFlagG();
            ((Scene) this.presenter.primary).setFlagE(newValue);
            this.enabledToggle.setChecked(((Scene) this.presenter.primary).isFlagG());
        } else if (view.getId() == 2131297437) {
            boolean newValue = !((Scene) this.presenter.primary).isDirty();
            ((Scene) this.presenter.primary).setFlagD(newValue);
            this.activeToggle.setChecked(((Scene) this.presenter.primary).isDirty());
        } else if (view.getId() == 2131297411) {
            boolean oldValue = ((Scene) this.presenter.primary).isAutomation();
            ((Scene) this.presenter.primary).setFlagC(!oldValue);
            // The toggle gets the old isAutomation value, which is the negation of the value just
            // written, so it keeps the inverted display set up in onPrepareStart.
            this.strictToggle.setChecked(oldValue);
        } else if (view.getId() != 2131820904 && view.getId() != 2131820906 && view.getId() != 2131820902 && view.getId() != 2131820908 && view.getId() != 2131820910) {
            if (view.getId() == 2131297426) {
                // The options are added with this page as their listener, and their ids are the
                // ones the mode branch below switches on.
                AnchoredPopupFragment menu = AnchoredPopupFragment.create((Casa) this.requireActivity(), null);
                menu.addOption((Casa) this.requireActivity(), 2131820908, this);
                menu.addOption((Casa) this.requireActivity(), 2131820904, this);
                menu.addOption((Casa) this.requireActivity(), 2131820906, this);
                menu.addOption((Casa) this.requireActivity(), 2131820910, this);
                menu.addOption((Casa) this.requireActivity(), 2131820902, this);
                menu.showAnchored((Casa) this.requireActivity(), "ChangeDaylightMode", view, null);
            } else if (view.getId() == 2131297421) {
                DeviceLog.info(this + " openGraphEditor");
                // The editor edits the live curve, while originalModel gets a separate graph
                // filled through copyTo, and both axis labels are passed as its ranges.
                GraphEditorPage graphPage = (GraphEditorPage) BaseScreenFragment.initFragment((Casa) this.requireActivity(), GraphEditorPage.class.getName(), this, new View((Casa) this.requireActivity()), BaseScreenFragment.rectOf(800, 600), false);
                String title = ((Scene) this.presenter.primary).getDimmer() == DaylightMode.DaylightModeClosedLoop ? UiUtils.localizedString((Casa) this.requireActivity(), 2131820913) : ((Scene) this.presenter.primary).name;
                ControlPointGraph model = this.controlCurve;
                ChartLabel chartLabel1 = this.luxAxis;
                ChartLabel chartLabel2 = this.percentAxis;
                GraphEditorCallbacks cb = new GraphEditorCallbacks(this);
                graphPage.title = title;
                graphPage.editedModel = model;
                model.getClass();
                graphPage.originalModel = new ControlPointGraph();
                model.copyTo(graphPage.originalModel);
                graphPage.xRange = chartLabel1;
                graphPage.yRange = chartLabel2;
                graphPage.listener = cb;
                graphPage.cursorEnabled = true;
                UI.showPage((Casa) this.requireActivity(), graphPage, "GraphPage", true, true);
            } else if (view.getId() == 2131297430) {
                // The selection starts from the scene's current units, and 16 is passed to
                // setSelectionCount.
                DeviceSelectionPage page = (DeviceSelectionPage) BaseScreenFragment.initFragment((Casa) this.requireActivity(), DeviceSelectionPage.class.getName(), this.parentScreen, null, null, false);
                Casa host = (Casa) this.requireActivity();
                List units = ((Scene) this.presenter.primary).getSiblings();
                GraphEditorCallbacks cb = new GraphEditorCallbacks(this);
                page.getClass();
                page.selection = new SelectionState(new MessagingHelper(host.domain, host.bluetoothConnector, 1));
                page.selection.selected.clear();
                page.selection.selected.addAll(units);
                page.selection.setSelectionCount(16, false);
                page.resultHandler = cb;
                UI.showPage((Casa) this.requireActivity(), page, "SensorListPage", true, true);
            } else if (view.getId() == 2131297416) {
                DurationEditPage dlg = (DurationEditPage) UI.openPage((Casa) this.requireActivity(), "IntervalPickerPage", DurationEditPage.class, true, true, this.parentScreen, null, null);
                // The interval picker gets the bounds 1 and 239 along with the current value, and
                // its result comes back through GraphEditorCallbacks.
                dlg.setup(1, UiUtils.localizedString((Casa) this.requireActivity(), 2131820895), 1, 239, ((Scene) this.presenter.primary).getZeroValue(), false, null, new GraphEditorCallbacks(this));
            }
            return;
        } else {
            // An id without a case below leaves the mode at none.
            DaylightMode clickMode = DaylightMode.DaylightModeNone;
            switch (view.getId()) {
                case 2131820902: {
                    clickMode = DaylightMode.DaylightModeNone;
                    break;
                }
                case 2131820904: {
                    clickMode = DaylightMode.DaylightModeOpenLoop;
                    break;
                }
                case 2131820906: {
                    clickMode = DaylightMode.DaylightModeClosedLoop;
                    break;
                }
                case 2131820908: {
                    clickMode = DaylightMode.DaylightModeBasic;
                    break;
                }
                case 2131820910: {
                    clickMode = DaylightMode.DaylightModePassThrough;
                    break;
                }
            }
            // The mode is compared to the old one so that only a real change throws away the
            // curve.
            DaylightMode oldMode = ((Scene) this.presenter.primary).getDimmer();
            ((Scene) this.presenter.primary).setPalette(clickMode);
            if (oldMode != clickMode) {
                this.controlCurve = null;
                Scene scene = (Scene) this.presenter.primary;
                // Switching a RegularScene on a non-regular network to basic mode, when the scene
                // has no "daylight.basic.strictOnMode" parameter, sets flag C and unchecks the
                // strict toggle, whose display is inverted.
                if (clickMode == DaylightMode.DaylightModeBasic && scene instanceof RegularScene) {
                    Network2 network = scene.network;
                    if (network != null && network.grade != FirmwareGrade.FirmwareGradeRegular && UiUtils.readValue(scene.parameters, "daylight.basic.strictOnMode", null, Integer.class) == null) {
                        ((RegularScene) scene).setFlagC(true);
                        this.strictToggle.setChecked(false);
                    }
                }
            }
            // Only the graph modes redraw, which rebuilds the default curve before
            // updateModeLabels reads its type.
            if (((Scene) this.presenter.primary).getDimmer() == DaylightMode.DaylightModeOpenLoop || ((Scene) this.presenter.primary).getDimmer() == DaylightMode.DaylightModePassThrough || ((Scene) this.presenter.primary).getDimmer() == DaylightMode.DaylightModeClosedLoop) {
                this.redrawGraph();
            }
            this.updateModeLabels();
        }
    }

    /**
     * After the base setup, the title comes from presenter.describeWithCount for the device, and
     * the graph is redrawn.
     */
    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar bar = this.obtainToolbarController();
        if (bar != null) {
            bar.setTitle(this.presenter.describeWithCount(this.device));
        }
        this.redrawGraph();
    }
}
