package veldenia.ambi.pages;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import veldenia.ambi.R;
import veldenia.ambi.model.ControlPoint;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.jjoe64.graphview.GraphView;

import app.model.ControlPointGraph;
import app.model.GraphType;

/**
 * Cursor for the curve editor graph that stays on the curve and reports the data value under it.
 */
public final class GraphCursorTouchHandler extends a5.b_2 {

    public float dragStartX;
    public final GraphEditorPage page;

    public GraphCursorTouchHandler(GraphEditorPage page, GraphView graphView) {
        super(graphView);
        this.page = page;
        Casa casa = (Casa) page.requireActivity();
        byte[] key = UiUtils.key;
        this.a.setColor(casa.getResources().getColor(R.color.canvas_on_background, null));
        this.a.setStrokeWidth(2.0f);
        c = -1f;
    }

    @Override
    public final void a(Canvas canvas) {
        // -1 means no position yet. The first draw puts the cursor at the horizontal centre and
        // snaps it without updating the label.
        if (c == -1f) {
            c = page.graphView.getGraphContentLeft() + page.graphView.getGraphContentWidth() / 2f;
            d = 0f;
            snapToCurve(false);
        }

        int top = page.graphView.getGraphContentTop();
        float bottom = top + page.graphView.getGraphContentHeight() + page.series.i.a * 5;
        canvas.drawLine(c, d, c, bottom, this.a);

        this.a.setStyle(e ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        canvas.drawCircle(c, d, page.series.i.a * 2, this.a);
        canvas.drawCircle(c, bottom, page.series.i.a * 4, this.a);
    }

    @Override
    public final void b() {
    }

    @Override
    public final void d(MotionEvent event) {
        if (page.isOutOfBounds(event.getX(), event.getY())) {
            dragStartX = event.getX();
            float startX = c;
            // The x position is restored after the base handler runs, so a touch does not make the
            // cursor jump to the finger.
            super.d(event);
            c = startX;
            snapToCurve(true);
        }
    }

    @Override
    public final void e(MotionEvent event) {
        if (e) {
            float startX = c;
            super.e(event);
            // The cursor moves by the finger's change since the last event. For example, at 100
            // with the finger going from 50 to 62, it moves to 112.
            c = event.getX() - dragStartX + startX;
            dragStartX = event.getX();
        }
        // The cursor is snapped on every move, but the label updates only while dragging.
        snapToCurve(e);
    }

    @Override
    public final void f(MotionEvent event) {
        // The value label is cleared when the touch ends.
        page.updateValueLabel(null);
        super.f(event);
    }

    // Keeps the cursor inside the graph area and moves it onto the curve at its x position.
    public final void snapToCurve(boolean showData) {
        if (c == -1f) {
            return;
        }

        c = Math.max(c, b.getGraphContentLeft());
        c = Math.min(c, b.getGraphContentLeft() + b.getGraphContentWidth());

        ControlPoint point = new ControlPoint(c, d);
        page.convertToData(point);

        ControlPointGraph graph = page.originalModel;
        float x = point.x;
        float y;
        // The points are read under the list's lock so the segment walk sees a consistent list.
        synchronized (graph.points) {
            if (graph.points.isEmpty()) {
                y = 0f;
            } else {
                ControlPoint firstPoint = (ControlPoint) graph.points.get(0);
                float firstX = firstPoint.x;
                y = firstPoint.y;
                int size = graph.points.size();

                for (int i = 1; i < size; i++) {
                    PointF secondPoint = (ControlPoint) graph.points.get(i);
                    float secondX = secondPoint.x;
                    float secondY = secondPoint.y;
                    // The first segment whose x range contains x decides y. A polyline is
                    // interpolated linearly: points (0,10) and (100,30) at x = 25 give 15. Any
                    // other graph type keeps the segment's left y. An empty list gives 0. An x
                    // outside every segment gets the last point's y.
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

        // The data point is mapped back to screen coordinates, then x is clamped to the content
        // area again.
        double[] scaled = b5.d_2.i(page.graphView, point);
        point.x = (float) scaled[0];
        point.y = (float) scaled[1];
        d = point.y;
        c = Math.max(c, b.getGraphContentLeft());
        c = Math.min(c, b.getGraphContentLeft() + b.getGraphContentWidth());
    }
}
