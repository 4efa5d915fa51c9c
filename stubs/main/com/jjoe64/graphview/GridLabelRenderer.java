/*
 * Stand-in for the GraphView library (com.jjoe64:graphview), which no package registry serves.
 * Only what this app calls is here, written from its callers. Not the library's code.
 */
package com.jjoe64.graphview;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Locale;

/**
 * Draws the grid, the axis labels and the axis titles. The grid has five lines on each axis,
 * evenly spaced over the viewport; with human rounding the spacing is rounded to 1, 2 or 5 times a
 * power of ten.
 */
public class GridLabelRenderer {
    public static final int LINES = 5;

    private final GraphView graphView;
    private final Styles styles = new Styles();
    private String horizontalAxisTitle;
    private String verticalAxisTitle;
    private float horizontalAxisTitleTextSize;
    private float verticalAxisTitleTextSize;
    private boolean humanRounding = true;

    public static final class Styles {
        public float textSize = 30f;
        public int horizontalLabelsColor = 0xff000000;
        public int verticalLabelsColor = 0xff000000;
        public int gridColor = 0xff888888;
        public int horizontalAxisTitleColor = 0xff000000;
        public int verticalAxisTitleColor = 0xff000000;
        public int padding = 20;
        public int labelsSpace = 5;
        public boolean horizontalLabelsVisible = true;
        public boolean verticalLabelsVisible = true;
    }

    GridLabelRenderer(GraphView graphView) {
        this.graphView = graphView;
        this.horizontalAxisTitleTextSize = this.styles.textSize;
        this.verticalAxisTitleTextSize = this.styles.textSize;
    }

    public void setHorizontalAxisTitle(String title) {
        this.horizontalAxisTitle = title;
    }

    public void setVerticalAxisTitle(String title) {
        this.verticalAxisTitle = title;
    }

    public void setHorizontalAxisTitleTextSize(float size) {
        this.horizontalAxisTitleTextSize = size;
    }

    public void setVerticalAxisTitleTextSize(float size) {
        this.verticalAxisTitleTextSize = size;
    }

    public void setHumanRounding(boolean humanRounding) {
        this.humanRounding = humanRounding;
    }

    public void setHorizontalLabelsVisible(boolean visible) {
        this.styles.horizontalLabelsVisible = visible;
    }

    public void setVerticalLabelsVisible(boolean visible) {
        this.styles.verticalLabelsVisible = visible;
    }

    public void setHorizontalLabelsColor(int color) {
        this.styles.horizontalLabelsColor = color;
    }

    public void setVerticalLabelsColor(int color) {
        this.styles.verticalLabelsColor = color;
    }

    public void setHorizontalAxisTitleColor(int color) {
        this.styles.horizontalAxisTitleColor = color;
    }

    public void setVerticalAxisTitleColor(int color) {
        this.styles.verticalAxisTitleColor = color;
    }

    public void setPadding(int padding) {
        this.styles.padding = padding;
    }

    public void setGridColor(int color) {
        this.styles.gridColor = color;
    }

    // ---- layout, for GraphView ----

    int leftSpace() {
        int space = this.styles.padding;
        if (this.styles.verticalLabelsVisible) {
            space += (int) (this.styles.textSize * 3) + this.styles.labelsSpace;
        }
        if (this.verticalAxisTitle != null) {
            space += (int) this.verticalAxisTitleTextSize + this.styles.labelsSpace;
        }
        return space;
    }

    int bottomSpace() {
        int space = this.styles.padding;
        if (this.styles.horizontalLabelsVisible) {
            space += (int) this.styles.textSize + this.styles.labelsSpace;
        }
        if (this.horizontalAxisTitle != null) {
            space += (int) this.horizontalAxisTitleTextSize + this.styles.labelsSpace;
        }
        return space;
    }

    int padding() {
        return this.styles.padding;
    }

    private double step(double min, double max) {
        double step = (max - min) / (LINES - 1);
        if (!this.humanRounding || step <= 0) {
            return step;
        }
        double power = Math.pow(10, Math.floor(Math.log10(step)));
        double fraction = step / power;
        double nice = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
        return nice * power;
    }

    private static String label(String format, double value) {
        if (format != null) {
            return String.format(Locale.US, format, (float) value);
        }
        return value == Math.rint(value) ? Long.toString((long) value) : String.format(Locale.US, "%.2f", value);
    }

    void draw(Canvas canvas) {
        Viewport viewport = this.graphView.getViewport();
        int left = this.graphView.getGraphContentLeft();
        int top = this.graphView.getGraphContentTop();
        int width = this.graphView.getGraphContentWidth();
        int height = this.graphView.getGraphContentHeight();
        Paint grid = new Paint();
        grid.setColor(this.styles.gridColor);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(this.styles.textSize);

        double minX = viewport.getMinX(false);
        double maxX = viewport.getMaxX(false);
        double stepX = step(minX, maxX);
        for (int i = 0; stepX > 0 && i < 100; i++) {
            double value = minX + i * stepX;
            if (value > maxX + stepX / 1000) {
                break;
            }
            float x = (float) (left + (value - minX) * width / (maxX - minX));
            canvas.drawLine(x, top, x, top + height, grid);
            if (this.styles.horizontalLabelsVisible) {
                text.setColor(this.styles.horizontalLabelsColor);
                text.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label(viewport.xLabelFormat, value), x, top + height + this.styles.labelsSpace + this.styles.textSize, text);
            }
        }

        double minY = viewport.getMinY(false);
        double maxY = viewport.getMaxY(false);
        double stepY = step(minY, maxY);
        for (int i = 0; stepY > 0 && i < 100; i++) {
            double value = minY + i * stepY;
            if (value > maxY + stepY / 1000) {
                break;
            }
            float y = (float) (top + height - (value - minY) * height / (maxY - minY));
            canvas.drawLine(left, y, left + width, y, grid);
            if (this.styles.verticalLabelsVisible) {
                text.setColor(this.styles.verticalLabelsColor);
                text.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label(viewport.yLabelFormat, value), left - this.styles.labelsSpace, y + this.styles.textSize / 3, text);
            }
        }

        if (this.horizontalAxisTitle != null) {
            text.setColor(this.styles.horizontalAxisTitleColor);
            text.setTextSize(this.horizontalAxisTitleTextSize);
            text.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(this.horizontalAxisTitle, left + width / 2f, this.graphView.getHeight() - this.styles.padding, text);
        }
        if (this.verticalAxisTitle != null) {
            text.setColor(this.styles.verticalAxisTitleColor);
            text.setTextSize(this.verticalAxisTitleTextSize);
            text.setTextAlign(Paint.Align.CENTER);
            canvas.save();
            float x = this.styles.padding + this.verticalAxisTitleTextSize;
            canvas.rotate(-90, x, top + height / 2f);
            canvas.drawText(this.verticalAxisTitle, x, top + height / 2f, text);
            canvas.restore();
        }
    }
}
