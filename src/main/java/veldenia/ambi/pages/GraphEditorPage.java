/*
 * Lets the user edit a curve of control points on a GraphView: a touch picks or drags a point, a
 * long press inserts a point where the finger went down, and toolbar buttons delete a point, cycle
 * the curve type or commit. Every edit changes originalModel in place, and only "done" copies it
 * into editedModel and hands that to listener before the page is popped. onPrepareStart builds
 * graphView, series, toolbar and valueLabel, which the other methods use. refreshGraph rebuilds
 * the series after the point count, the curve type or the last point changes; other drags only
 * request a redraw.
 */
package veldenia.ambi.pages;

import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import veldenia.ambi.model.ControlPoint;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;

import errors.ErrorLog;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import app.log.DeviceLog;
import app.model.ChartLabel;
import app.model.ControlPointGraph;
import app.model.GraphType;

/**
 * onTouch and onLongClick share candidatePoint: ACTION_DOWN stores the touched position in data
 * units, moving 10 pixels or more clears it, and a long click inserts whatever is left.
 */
public class GraphEditorPage extends BaseScreenFragment implements View.OnTouchListener, View.OnLongClickListener
{
    /**
     * Passed to toArray so the result has the runtime type ControlPoint[]; having no room, it
     * makes toArray allocate a new array each time.
     */
    public static final ControlPoint[] EMPTY_POINTS = new ControlPoint[0];

    /**
     * Point moved by the current gesture, set on ACTION_DOWN; while it is non-null and differs
     * from the highlight, the trash button is disabled.
     */
    public ControlPoint selectedPoint;

    /**
     * Last point passed to selectPoint; onPrepareStart highlights it again only if the model still
     * contains it.
     */
    public ControlPoint pressedPoint;

    /**
     * Touch position in data units from the last ACTION_DOWN inside the content area; a drag, a
     * plain tap's ACTION_UP or onLongClick clears it.
     */
    public ControlPoint candidatePoint;

    /**
     * Reset on each ACTION_DOWN and set once the finger has moved 10 pixels or more from the
     * anchor on either axis.
     */
    public boolean dragging;

    /**
     * Screen position of the grabbed point at ACTION_DOWN, or of the finger when no point is
     * grabbed; drag distance is measured from here.
     */
    public float anchorX;

    public float anchorY;

    /**
     * Screen distance from the finger to the grabbed point's centre, added to later finger
     * positions so the point keeps its distance from the finger instead of jumping to it.
     */
    public float offsetX;

    public float offsetY;

    /**
     * Working copy that every edit changes in place.
     */
    public ControlPointGraph originalModel;

    /**
     * Written only by the "done" button, from originalModel.
     */
    public ControlPointGraph editedModel;

    /**
     * May be null; it is called only on "done".
     */
    public ResultCallback2 listener;

    /**
     * Its posX and posY are the lower and upper x bounds for the viewport, the drag clamp and the
     * tail point; it also gives the axis title, text size and value format.
     */
    public ChartLabel xRange;

    public ChartLabel yRange;

    public String title;

    public LineGraphSeries series;

    public GraphView graphView;

    /**
     * When true, onPrepareStart installs a GraphCursorTouchHandler, which refreshGraph later reads
     * back from the graph.
     */
    public boolean cursorEnabled;

    /**
     * Action bar inside the page, apart from the one from obtainToolbarController; it holds the
     * config and trash buttons.
     */
    public PageActionBar toolbar;

    public TextView valueLabel;

    /**
     * The orientation that onPrepareStart replaced. It is restored by onStop only when
     * orientationSaved is true.
     */
    public int savedOrientation = -1;

    /**
     * Set together with savedOrientation, so onStop restores only an orientation this page
     * replaced.
     */
    private boolean orientationSaved;

    public GraphEditorPage()
    {
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DeviceLog.debug(this + "onCreateView");
        return inflater.inflate(2131492964, container, false);
    }

    /**
     * Puts "done" and the title on the page's controller, and "config" on the in-page toolbar; the
     * tags set here are what onClick dispatches on.
     */
    @Override
    public final void setupToolbarButtons()
    {
        super.setupToolbarButtons();

        PageActionBar controller = obtainToolbarController();
        if (controller != null) {
            controller.showTrailingText(UiUtils.getString((Casa) requireActivity(), 2131820659), "done", null, this, true);
            controller.setTitle(title);
        }

        // series exists only after onPrepareStart; the label then shows the highlighted point or
        // the empty-state text.
        if (series != null) {
            updateValueLabel((ControlPoint) series.highlightedPoint);
        }

        toolbar.resetButtons();
        toolbar.showTrailingText(UiUtils.getString((Casa) requireActivity(), 2131821188), "config", null, this, true);
        toolbar.setTitle(null);
    }

    /**
     * Builds the chart: fixed axis bounds and titles from xRange and yRange, colours, a series
     * sized by screen density, then fills it with refreshGraph and restores the earlier highlight.
     */
    @Override
    public final void onPrepareStart()
    {
        // The previous orientation is saved only when it differs from sensor. That way onStop restores
        // only what this page changed.
        int current = ((Casa) requireActivity()).getRequestedOrientation();
        if (current != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            savedOrientation = current;
            orientationSaved = true;
            DeviceLog.info("orientation=" + savedOrientation);

            // ActivityInfo.SCREEN_ORIENTATION_SENSOR = 0x04
            ((Casa) requireActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        View root = getView();
        // Without a view nothing below is built and series stays null, so onTouch ignores every
        // event.
        if (root == null) return;

        graphView = (GraphView) root.findViewById(2131296801);

        if (this.cursorEnabled) {
            graphView.setCursorMode(new GraphCursorTouchHandler(this, graphView));
        }

        valueLabel = (TextView) root.findViewById(2131296802);
        toolbar = new PageActionBar((Casa) requireActivity(), true);
        toolbar.attachTo((ViewGroup) root.findViewById(2131296800));
        // A long press on the graph goes to onLongClick, which inserts the candidatePoint left by
        // the preceding ACTION_DOWN.
        graphView.setOnLongClickListener(this);

        Viewport viewport = graphView.getViewport();
        ((ViewGroup) graphView.getParent()).setClipChildren(false);

        // Manual bounds keep the viewport on the label ranges instead of fitting the data, so the
        // tail point refreshGraph adds beyond the right bound stays outside the visible area.
        viewport.setXAxisBoundsManual(true);
        viewport.setYAxisBoundsManual(true);

        ChartLabel xLabel = this.xRange;
        ChartLabel yLabel = this.yRange;

        viewport.xLabelFormat = xLabel.format;
        viewport.yLabelFormat = yLabel.format;

        // Each ChartLabel's posX is the lower bound of its axis and posY the upper.
        double yMin = yLabel.posX;
        viewport.setMinY(yMin);
        viewport.setMaxY(yLabel.posY);
        viewport.setMinX(xLabel.posX);
        viewport.setMaxX(xLabel.posY);

        GridLabelRenderer gridRenderer = graphView.getGridLabelRenderer();
        gridRenderer.setHorizontalAxisTitle(xLabel.name);
        gridRenderer.setVerticalAxisTitle(yLabel.name);

        gridRenderer.setHorizontalLabelsVisible(true);
        gridRenderer.setVerticalLabelsVisible(true);
        gridRenderer.setHorizontalAxisTitleTextSize(xLabel.textSize);
        gridRenderer.setVerticalAxisTitleTextSize(yLabel.textSize);

        int color = ((Casa) requireActivity()).getResources().getColor(2131099796, null);
        int labelColor = ((Casa) requireActivity()).getResources().getColor(2131099797, null);
        gridRenderer.setHorizontalLabelsColor(labelColor);
        gridRenderer.setVerticalLabelsColor(labelColor);
        gridRenderer.setHorizontalAxisTitleColor(color);
        gridRenderer.setVerticalAxisTitleColor(color);
        // Keeps the axis labels on the exact bounds instead of rounding them to tidier values.
        gridRenderer.setHumanRounding(false);

        graphView.setOnTouchListener(this);
        LineGraphSeries newSeries = new LineGraphSeries();

        // Two density-independent pixels rounded to whole pixels: density 2.75 gives round(5.5) =
        // 6 px, and the point radius becomes 18 px.
        int thickness = Math.round(2.0f * ((Casa) requireActivity()).getResources().getDisplayMetrics().density);

        newSeries.setThickness(thickness);
        newSeries.setDataPointsRadius(thickness * 3);
        newSeries.setDrawDataPoints(true);
        newSeries.setColor(((Casa) requireActivity()).getResources().getColor(2131099799, null));
        // stepped is set for every curve type except GraphTypePolyline.
        newSeries.stepped = this.originalModel.type != GraphType.GraphTypePolyline;
        newSeries.owner = this;
        // Points are drawn as outlines rather than filled circles.
        newSeries.dataPointsStyle = Paint.Style.STROKE;
        this.series = newSeries;

        this.refreshGraph();

        // indexOf gives -1 when the earlier pressed point is no longer in the model, and then it
        // is dropped instead of highlighted.
        if (this.pressedPoint != null) {
            int idx = this.originalModel.indexOf(this.pressedPoint);
            if (idx == -1) {
                this.pressedPoint = null;
            }
        }

        ControlPoint ref = this.pressedPoint;
        if (ref != null) {
            this.selectPoint(ref);
        }
    }

    /**
     * Tests a screen position against the plotting area, edges included: with left 40 and width
     * 300, x 340 is inside and 340.5 is not.
     */
    public final boolean isOutOfBounds(double x, double y)
    {
        double left = graphView.getGraphContentLeft();
        double right = left + graphView.getGraphContentWidth();
        double top = graphView.getGraphContentTop();
        double bottom = top + graphView.getGraphContentHeight();

        return !(x >= left && x <= right && y >= top && y <= bottom);
    }

    /**
     * Sets the highlight, pressedPoint and the label together; null clears the highlight, shows
     * the empty-state text and disables trash.
     */
    public final void selectPoint(ControlPoint point)
    {
        series.highlightedPoint = point;
        this.pressedPoint = point;
        this.updateValueLabel(point);
        graphView.invalidate();
    }

    /** Converts a point from view pixels to graph values, in place. */
    public final void convertToData(ControlPoint pt)
    {
        double minX = graphView.getViewport().getMinX(false);
        double maxX = graphView.getViewport().getMaxX(false);
        double minY = graphView.getViewport().getMinY(false);
        double maxY = graphView.getViewport().getMaxY(false);
        double contentWidth = graphView.getGraphContentWidth();
        double contentHeight = graphView.getGraphContentHeight();

        // x maps linearly from the content's left edge: with minX 0, maxX 100, left 40 and width
        // 400, pixel x 240 gives 100 * 200 / 400 = 50.
        double dataX = (maxX - minX) * (((double) pt.x) - graphView.getGraphContentLeft()) / contentWidth;
        pt.x = (float) (graphView.getViewport().getMinX(false) + dataX);

        // y is measured up from the content bottom because screen y grows downward: top 20, height
        // 300, minY 0, maxY 10 and pixel y 170 give 10 * (320 - 170) / 300 = 5.
        double dataY = (maxY - minY) * (graphView.getGraphContentTop() + contentHeight - ((double) pt.y)) / contentHeight;
        pt.y = (float) (dataY + graphView.getViewport().getMinY(false));
    }

    /**
     * Shows the point's x and y through each range's formatter, or the empty-state text for null,
     * then sets whether the trash button is enabled.
     */
    public final void updateValueLabel(ControlPoint pt)
    {
        if (pt != null) {
            ErrorLog.showError((Casa) this.requireActivity(), 2131099801, null, this.valueLabel);
            // Locale.US fixes only the template; the numbers come already formatted from
            // formatValue.
            this.valueLabel.setText(String.format(Locale.US, "%s: %s\n%s: %s", new Object[]{this.xRange.name, this.xRange.formatValue(pt.x), this.yRange.name, this.yRange.formatValue(pt.y)}));
        } else {
            ErrorLog.showError((Casa) this.requireActivity(), 2131099800, null, this.valueLabel);
            this.valueLabel.setText(2131821185);
        }

        PageActionBar ctrl = this.toolbar;
        Drawable icon = UiUtils.getDrawable(((Casa) this.requireActivity()).getResources(), 2131231125);

        DataPointInterface hp = this.series.highlightedPoint;
        // Trash is enabled only when a point is highlighted and selectedPoint is either null or
        // that same point.
        boolean enabled = hp != null && (this.selectedPoint == null || this.selectedPoint == hp);

        ctrl.showLeadingText("", "trash", icon, this, enabled);
    }

    /**
     * Replaces the series data with a copy of the model's points plus an optional tail point,
     * removing the series from the graph and adding it back.
     */
    public final void refreshGraph()
    {
        GraphCursorTouchHandler cursorMode = (GraphCursorTouchHandler) graphView.getCursorMode();
        if (cursorMode != null) {
            cursorMode.snapToCurve(cursorMode.mCursorVisible);
        }

        graphView.removeAllSeries();

        // Works on a copy so the tail point added below never enters the model.
        ArrayList tmpList = originalModel.copyPoints();

        // Continue the curve past the right edge when the last point ends before it
        if (!tmpList.isEmpty()) {
            PointF last = this.originalModel.last();
            // With the x range 0..100 and the last point at (80, 3), (101, 3) is added so the line
            // runs flat past the right bound instead of ending at 80; a last point at exactly 100
            // adds nothing.
            if (last.x != this.xRange.posY) {
                tmpList.add(new ControlPoint(this.xRange.posY + 1.0f, last.y));
            }
        }

        LineGraphSeries series = this.series;
        // The type may have been changed by the config button since the series was built.
        series.stepped = originalModel.type != GraphType.GraphTypePolyline;
        ControlPoint[] points = (ControlPoint[]) tmpList.toArray(EMPTY_POINTS);

        // The series takes the new points; the graph shows it again below.
        series.resetData(points);

        graphView.addSeries(this.series);
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        ((Casa) requireActivity()).domain.removeListener(this);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        ((Casa) requireActivity()).domain.dispatchEvent(this);
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        if (orientationSaved) {
            orientationSaved = false;
            ((Casa) requireActivity()).setRequestedOrientation(savedOrientation);
        }
    }

    /**
     * Dispatches on the view's tag: back leaves without saving, done commits, config cycles the
     * curve type and trash deletes the highlighted point.
     */
    @Override
    public final void onClick(View v)
    {
        if (v.getTag() == "back") {
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
        } else if (v.getTag() == "done") {
            // Until here edits exist only in originalModel, so leaving by back discards them.
            originalModel.copyTo(editedModel);
            if (listener != null) {
                listener.accept(editedModel);
            }
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
        } else if (v.getTag() == "config") {
            ControlPointGraph model = originalModel;
            // Steps to the next entry of GraphType.all and wraps to polyline: with three entries,
            // ordinal 2 gives 3, which is out of range, so the type becomes polyline.
            int next = model.type.ordinal() + 1;
            model.type = next >= 0 && next < GraphType.all.length
                    ? GraphType.all[next]
                    : GraphType.GraphTypePolyline;
            refreshGraph();
        } else if (v.getTag() == "trash" && series != null) {
            ControlPoint point = (ControlPoint) series.highlightedPoint;
            // Needs more than two points and removes only an inner point: with 4 points only
            // indices 1 and 2 qualify, so the end points always remain, and a point missing from
            // the model gives -1 and is skipped.
            if (point != null && originalModel.size() > 2) {
                int idx = originalModel.indexOf(point);
                if (idx > 0 && idx < originalModel.size() - 1) {
                    // Changes to the points list are made while holding its lock, as in
                    // onLongClick.
                    synchronized (originalModel.points) {
                        originalModel.points.remove(point);
                    }
                    // Clearing the highlight first leaves the label and trash button with no
                    // deleted point selected.
                    selectPoint(null);
                    refreshGraph();
                }
            }
        }
    }

    /**
     * Inserts candidatePoint in x order before the first point whose x is greater, or appends it
     * at the end, then highlights it.
     */
    @Override
    public final boolean onLongClick(View v)
    {
        if (v == graphView) {
            ControlPoint newPoint = candidatePoint;
            if (newPoint != null) {
                // Cleared at once so one press inserts at most one point.
                candidatePoint = null;
                selectedPoint = null;
                float prevX = xRange.posX;
                int insertIdx = -1;

                int size = originalModel.size();
                // Example with the range starting at 0, points at x 0, 30, 70 and a new x of 50:
                // i=0 fails since 50 < 0 is false, i=1 fails, and at i=2 30 <= 50 < 70 holds, so
                // it goes in at index 2.
                for(int i = 0; i < size; ++i) {
                    PointF current = originalModel.pointAt(i);
                    if (current != null) {
                        // A new point with the same x as an existing one goes after it, because
                        // the test is strictly less than the next x.
                        if (prevX <= newPoint.x && newPoint.x < current.x) {
                            synchronized (originalModel.points) {
                                if (i >= 0 && i <= originalModel.points.size()) {
                                    originalModel.points.add(i, newPoint);
                                }
                            }
                            insertIdx = i;
                            break;
                        }

                        prevX = current.x;
                    }
                }

                // With no slot found, the point is appended only if it lies at or right of the
                // lower x bound; otherwise it is not added.
                if (insertIdx == -1 && newPoint.x >= xRange.posX) {
                    originalModel.addPoint(newPoint);
                }

                refreshGraph();
                selectPoint(newPoint);
                // Returning true consumes the long click.
                return true;
            }
        }
        return false;
    }

    /**
     * Always returns false so the GraphView still handles every event itself, which is what lets
     * its long-click detection reach onLongClick.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        if (this.series == null) {
            return false;
        } else {
            float mx = event.getX();
            float my = event.getY();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A touch outside the plotting area clears the candidate, the selection and the
                // highlight.
                if (this.isOutOfBounds(mx, my)) {
                    this.candidatePoint = null;
                    this.selectedPoint = null;
                    this.selectPoint(null);
                    return false;
                } else {
                    // The candidate is kept in data units, ready for onLongClick to insert.
                    this.candidatePoint = new ControlPoint(mx, my);
                    this.convertToData(this.candidatePoint);

                    // found is the series' point at the finger; if it differs from the current
                    // highlight, it becomes both the dragged and the highlighted point.
                    ControlPoint found = (ControlPoint) series.findDataPoint(graphView, mx, my);

                    ControlPoint highlighted = (ControlPoint) series.highlightedPoint;
                    // Otherwise the point already highlighted is grabbed, even when the touch is
                    // far from it, so a highlighted point can be dragged from anywhere in the
                    // plotting area.
                    selectedPoint = highlighted;
                    pressedPoint = highlighted;
                    if (found != null && highlighted != found) {
                        selectedPoint = found;
                        selectPoint(found);
                    }

                    if (selectedPoint != null) {
                        // Copied so that converting to screen coordinates does not move the
                        // model's point.
                        ControlPoint p = new ControlPoint(selectedPoint.x, selectedPoint.y);
                        double[] res = LineGraphSeries.toScreen(graphView, p);
                        p.x = (float) res[0];
                        p.y = (float) res[1];
                        float mX = mx;
                        float mY = my;
                        // Example: point centre at screen x 200 and touch at 190 give offsetX 10
                        // and anchorX 200.
                        offsetX = p.x - mX;
                        offsetY = p.y - mY;
                        anchorX = mX + offsetX;
                        anchorY = mY + offsetY;
                    }
                    else {
                        anchorX = mx;
                        anchorY = my;
                        offsetX = 0.0f;
                        offsetY = 0.0f;
                    }

                    dragging = false;
                    return false;
                }
            } else {
                // Where the grabbed point would be on screen: the finger plus the offset taken at
                // ACTION_DOWN.
                float dx = mx + offsetX;
                float dy = my + offsetY;
                // With anchorX 200 and offsetX 10, the finger must reach 180 or 220 for a drag to
                // begin; once set, dragging stays true until the next ACTION_DOWN.
                if (Math.abs(anchorX - dx) >= 10.0F || Math.abs(anchorY - dy) >= 10.0F) {
                    dragging = true;
                    candidatePoint = null;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // 드래깅 없이 단순 클릭
                    if (!dragging) {
                        selectedPoint = null;
                        candidatePoint = null;
                    }
                }

                if (selectedPoint != null && dragging) {
                    ControlPoint coord = new ControlPoint(dx, dy);
                    convertToData(coord);

                    // Keep the dragged point between its neighbours and inside the value range
                    ControlPoint current = selectedPoint;
                    int index = originalModel.indexOf(current);
                    int size = originalModel.size();
                    // Neighbours' x values bound the drag so points cannot pass each other; the
                    // first point gets posX as both limits and cannot move sideways, and the last
                    // point's upper limit is posY: neighbours at 20 and 60 clamp a drag to x 75
                    // down to 60.
                    float minX = index != 0 && originalModel.pointAt(index - 1) != null ? originalModel.pointAt(index - 1).x : xRange.posX;
                    float maxX = index != 0
                            ? (index != size - 1 && originalModel.pointAt(index + 1) != null
                            ? originalModel.pointAt(index + 1).x
                            : xRange.posY)
                            : xRange.posX;
                    // y is clamped to the y label's range.
                    float minY = this.yRange.posX;
                    float maxY = this.yRange.posY;

                    coord.x = Math.max(Math.min(coord.x, maxX), minX);
                    coord.y = Math.max(Math.min(coord.y, maxY), minY);

                    // Moves the model's own point object.
                    selectedPoint.set(coord);

                    // The tail point refreshGraph adds copies the last point's y, so moving the
                    // last point needs a rebuild; any other point only requests a redraw.
                    if (selectedPoint == this.originalModel.last()) {
                        this.refreshGraph();
                    } else {
                        graphView.invalidate();
                    }

                    // Runs for events other than MOVE, such as the up or cancel that ends a drag.
                    if (event.getAction() != MotionEvent.ACTION_MOVE) {
                        if (selectedPoint == pressedPoint) {
                            selectedPoint = pressedPoint;
                        } else {
                            selectPoint(null);
                            selectedPoint = null;
                        }
                    }
                    updateValueLabel(selectedPoint);
                }
            }

            return false;
        }
    }
}
