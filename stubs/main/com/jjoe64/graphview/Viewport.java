/*
 * Stand-in for the GraphView library (com.jjoe64:graphview), which no package registry serves.
 * Only what this app calls is here, written from its callers. Not the library's code.
 */
package com.jjoe64.graphview;

import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;

/**
 * The range of data shown. Bounds set by hand are used when the axis is manual; otherwise the
 * range of the series' data is shown.
 */
public class Viewport {
    private final GraphView graphView;
    private boolean xAxisBoundsManual;
    private boolean yAxisBoundsManual;
    private double minX;
    private double maxX;
    private double minY;
    private double maxY;
    /** Formats (java.util.Formatter, one float) for the labels of the x and y axis; null: plain. */
    public String xLabelFormat;
    public String yLabelFormat;

    Viewport(GraphView graphView) {
        this.graphView = graphView;
    }

    public void setXAxisBoundsManual(boolean manual) {
        this.xAxisBoundsManual = manual;
    }

    public void setYAxisBoundsManual(boolean manual) {
        this.yAxisBoundsManual = manual;
    }

    public void setMinX(double value) {
        this.minX = value;
    }

    public void setMaxX(double value) {
        this.maxX = value;
    }

    public void setMinY(double value) {
        this.minY = value;
    }

    public void setMaxY(double value) {
        this.maxY = value;
    }

    public double getMinX(boolean completeRange) {
        return this.xAxisBoundsManual && !completeRange ? this.minX : dataBound(true, false);
    }

    public double getMaxX(boolean completeRange) {
        return this.xAxisBoundsManual && !completeRange ? this.maxX : dataBound(true, true);
    }

    public double getMinY(boolean completeRange) {
        return this.yAxisBoundsManual && !completeRange ? this.minY : dataBound(false, false);
    }

    public double getMaxY(boolean completeRange) {
        return this.yAxisBoundsManual && !completeRange ? this.maxY : dataBound(false, true);
    }

    private double dataBound(boolean xAxis, boolean highest) {
        double bound = Double.NaN;
        for (LineGraphSeries<?> series : this.graphView.getSeries()) {
            for (DataPointInterface point : series.getData()) {
                double value = xAxis ? point.getX() : point.getY();
                if (Double.isNaN(bound) || (highest ? value > bound : value < bound)) {
                    bound = value;
                }
            }
        }
        return Double.isNaN(bound) ? 0 : bound;
    }
}
