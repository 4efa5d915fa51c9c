/*
 * Stand-in for the GraphView library (com.jjoe64:graphview), which no package registry serves.
 * Only what this app calls is here, written from its callers. Not the library's code.
 */
package com.jjoe64.graphview.series;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.Viewport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Points joined by straight lines, or by steps (each point's value held until the next point).
 * One point can be highlighted; it is drawn filled and larger.
 */
public class LineGraphSeries<E extends DataPointInterface> {
    /** Touches within this many pixels of a point find it. */
    public static final float TOUCH_RADIUS = 120f;

    private final List<E> data = new ArrayList<>();
    private final Styles styles = new Styles();
    private int color = 0xff0077cc;
    /** Steps instead of straight lines. */
    public boolean stepped;
    /** The style the data points are drawn with, unless highlighted. */
    public Paint.Style dataPointsStyle = Paint.Style.FILL;
    /** The highlighted point, or null. */
    public DataPointInterface highlightedPoint;
    /** The object the series is drawn for. */
    public Object owner;

    public static final class Styles {
        public int thickness = 5;
        public boolean drawDataPoints;
        public float dataPointsRadius = 10f;
    }

    public LineGraphSeries() {
    }

    public LineGraphSeries(E[] points) {
        Collections.addAll(this.data, points);
    }

    public void resetData(E[] points) {
        this.data.clear();
        Collections.addAll(this.data, points);
    }

    public List<E> getData() {
        return this.data;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return this.color;
    }

    public void setThickness(int thickness) {
        this.styles.thickness = thickness;
    }

    public int getThickness() {
        return this.styles.thickness;
    }

    public void setDrawDataPoints(boolean drawDataPoints) {
        this.styles.drawDataPoints = drawDataPoints;
    }

    public void setDataPointsRadius(float radius) {
        this.styles.dataPointsRadius = radius;
    }

    /** A data point's position in the view's pixels: {x, y}. */
    public static double[] toScreen(GraphView graph, DataPointInterface point) {
        Viewport viewport = graph.getViewport();
        double minX = viewport.getMinX(false);
        double maxX = viewport.getMaxX(false);
        double minY = viewport.getMinY(false);
        double maxY = viewport.getMaxY(false);
        double spanX = maxX - minX == 0 ? 1 : maxX - minX;
        double spanY = maxY - minY == 0 ? 1 : maxY - minY;
        double x = graph.getGraphContentLeft() + (point.getX() - minX) * graph.getGraphContentWidth() / spanX;
        double y = graph.getGraphContentTop() + graph.getGraphContentHeight() - (point.getY() - minY) * graph.getGraphContentHeight() / spanY;
        return new double[]{x, y};
    }

    /** The point nearest to a position in pixels, if it lies within TOUCH_RADIUS; else null. */
    public E findDataPoint(GraphView graph, float x, float y) {
        E nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (E point : this.data) {
            double[] screen = toScreen(graph, point);
            double distance = Math.hypot(screen[0] - x, screen[1] - y);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = point;
            }
        }
        return nearestDistance <= TOUCH_RADIUS ? nearest : null;
    }

    public void draw(GraphView graph, Canvas canvas) {
        if (this.data.isEmpty()) {
            return;
        }
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(this.color);
        line.setStrokeWidth(this.styles.thickness);
        line.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        double[] previous = null;
        for (E point : this.data) {
            double[] screen = toScreen(graph, point);
            if (previous == null) {
                path.moveTo((float) screen[0], (float) screen[1]);
            } else if (this.stepped) {
                path.lineTo((float) screen[0], (float) previous[1]);
                path.lineTo((float) screen[0], (float) screen[1]);
            } else {
                path.lineTo((float) screen[0], (float) screen[1]);
            }
            previous = screen;
        }
        canvas.save();
        // The line stops at the edges of the plot.
        canvas.clipRect(graph.getGraphContentLeft(), graph.getGraphContentTop(),
                graph.getGraphContentLeft() + graph.getGraphContentWidth(),
                graph.getGraphContentTop() + graph.getGraphContentHeight());
        canvas.drawPath(path, line);
        canvas.restore();
        if (this.styles.drawDataPoints || this.highlightedPoint != null) {
            Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
            dot.setColor(this.color);
            dot.setStrokeWidth(this.styles.thickness);
            for (E point : this.data) {
                boolean highlighted = point == this.highlightedPoint;
                if (!highlighted && !this.styles.drawDataPoints) {
                    continue;
                }
                double[] screen = toScreen(graph, point);
                dot.setStyle(highlighted ? Paint.Style.FILL : this.dataPointsStyle);
                float radius = highlighted ? this.styles.dataPointsRadius * 1.5f : this.styles.dataPointsRadius;
                canvas.drawCircle((float) screen[0], (float) screen[1], radius, dot);
            }
        }
    }
}
