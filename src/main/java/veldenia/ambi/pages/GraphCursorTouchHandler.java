/*
 * Draws the graph editor's cursor, a vertical line with a dot on the curve and a handle circle
 * below the plot, and keeps the cursor on the curve of the page's original model. Touches flow
 * through onDown, onMove and onUp. Each one moves mPosX by the finger's movement and calls
 * snapToCurve. snapToCurve clamps x to the content area, converts the point to data units,
 * computes y from the control points, and then converts back to screen units. An mPosX of -1 marks
 * a cursor that has not been placed yet; the first draw centres it horizontally.
 */
package veldenia.ambi.pages;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import veldenia.ambi.R;
import veldenia.ambi.model.ControlPoint;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.jjoe64.graphview.CursorMode;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.LineGraphSeries;

import app.model.ControlPointGraph;
import app.model.GraphType;

public final class GraphCursorTouchHandler extends CursorMode {

    /**
     * Finger x at the previous touch event. onMove moves the cursor by the difference rather than
     * jumping to the finger.
     */
    public float dragStartX;
    public final GraphEditorPage page;

    public GraphCursorTouchHandler(GraphEditorPage page, GraphView graphView) {
        super(graphView);
        this.page = page;
        Casa casa = (Casa) page.requireActivity();
        byte[] key = UiUtils.key;
        this.mPaintLine.setColor(casa.getResources().getColor(R.color.canvas_on_background, null));
        this.mPaintLine.setStrokeWidth(2.0f);
        // -1 means not yet placed. draw puts the cursor in the middle of the content once the
        // graph size is known.
        mPosX = -1f;
    }

    @Override
    public final void draw(Canvas canvas) {
        if (mPosX == -1f) {
            mPosX = page.graphView.getGraphContentLeft() + page.graphView.getGraphContentWidth() / 2f;
            mPosY = 0f;
            snapToCurve(false);
        }

        int top = page.graphView.getGraphContentTop();
        // The line runs past the content bottom by five series thicknesses, down to the handle
        // circle.
        float bottom = top + page.graphView.getGraphContentHeight() + page.series.getThickness() * 5;
        canvas.drawLine(mPosX, mPosY, mPosX, bottom, this.mPaintLine);

        // The top dot is filled only while the cursor is active, and drawn as an outline
        // otherwise.
        this.mPaintLine.setStyle(mCursorVisible ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        canvas.drawCircle(mPosX, mPosY, page.series.getThickness() * 2, this.mPaintLine);
        canvas.drawCircle(mPosX, bottom, page.series.getThickness() * 4, this.mPaintLine);
    }

    @Override
    public final void findCurrentDataPoint() {
    }

    @Override
    public final void onDown(MotionEvent event) {
        // Acts only when the page's isOutOfBounds check returns true. mPosX is restored after the
        // base call, so the cursor stays where it was instead of jumping to the touch point.
        if (page.isOutOfBounds(event.getX(), event.getY())) {
            dragStartX = event.getX();
            float startX = mPosX;
            super.onDown(event);
            mPosX = startX;
            snapToCurve(true);
        }
    }

    @Override
    public final void onMove(MotionEvent event) {
        if (mCursorVisible) {
            float startX = mPosX;
            super.onMove(event);
            // Example: with mPosX at 200, a last finger x of 150 and a new finger x of 170, the
            // cursor moves to 220.
            mPosX = event.getX() - dragStartX + startX;
            dragStartX = event.getX();
        }
        snapToCurve(mCursorVisible);
    }

    @Override
    public final boolean onUp(MotionEvent event) {
        // A null point clears the value label when the finger lifts.
        page.updateValueLabel(null);
        return super.onUp(event);
    }

    // Keeps the cursor inside the graph area and moves it onto the curve at its x position.
    public final void snapToCurve(boolean showData) {
        // A cursor that has not been placed yet is left untouched.
        if (mPosX == -1f) {
            return;
        }

        mPosX = Math.max(mPosX, mGraphView.getGraphContentLeft());
        mPosX = Math.min(mPosX, mGraphView.getGraphContentLeft() + mGraphView.getGraphContentWidth());

        ControlPoint point = new ControlPoint(mPosX, mPosY);
        page.convertToData(point);

        ControlPointGraph graph = page.originalModel;
        float x = point.x;
        float y;
        // The points list is locked while it is scanned. An empty list gives y = 0.
        synchronized (graph.points) {
            if (graph.points.isEmpty()) {
                y = 0f;
            } else {
                ControlPoint firstPoint = graph.points.get(0);
                float firstX = firstPoint.x;
                y = firstPoint.y;
                int size = graph.points.size();

                for (int i = 1; i < size; i++) {
                    PointF secondPoint = graph.points.get(i);
                    float secondX = secondPoint.x;
                    float secondY = secondPoint.y;
                    // Finds the first segment that contains x. A polyline interpolates linearly:
                    // points (0,0) and (10,100) at x = 4 give (0·10 − 100·0 + 100·4) / 10 = 40.
                    // Other graph types keep the segment's left y. If no segment matches, y ends
                    // at the last point's y.
                    if (firstX <= x && x <= secondX) {
                        if (graph.type == GraphType.GraphTypePolyline) {
                            y = (y * secondX - secondY * firstX + (secondY - y) * x) / (secondX - firstX);
                        }
                        break;
                    }
                    y = secondY;
                    firstX = secondX;
                }
            }
        }

        point.y = y;
        if (showData) {
            page.updateValueLabel(point);
        }

        double[] scaled = LineGraphSeries.toScreen(page.graphView, point);
        point.x = (float) scaled[0];
        point.y = (float) scaled[1];
        mPosY = point.y;
        // The clamp is applied again after the conversion back to screen units, so mPosX stays
        // within the content bounds.
        mPosX = Math.max(mPosX, mGraphView.getGraphContentLeft());
        mPosX = Math.min(mPosX, mGraphView.getGraphContentLeft() + mGraphView.getGraphContentWidth());
    }
}
