/*
 * Stand-in for the GraphView library (com.jjoe64:graphview), which no package registry serves.
 * Only what this app calls is here, written from its callers. Not the library's code.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that plots line series over a grid, with an optional cursor.
 */
public class GraphView extends View {
    private final List<LineGraphSeries> series = new ArrayList<>();
    private final Viewport viewport = new Viewport(this);
    private final GridLabelRenderer gridLabelRenderer = new GridLabelRenderer(this);
    private CursorMode cursorMode;

    public GraphView(Context context) {
        super(context);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public List<LineGraphSeries> getSeries() {
        return this.series;
    }

    public void addSeries(LineGraphSeries s) {
        this.series.add(s);
        onDataChanged(false, false);
    }

    public void removeAllSeries() {
        this.series.clear();
        onDataChanged(false, false);
    }

    /** Redraws after the series or their data changed. */
    public void onDataChanged(boolean keepLabelsSize, boolean keepViewport) {
        invalidate();
    }

    public Viewport getViewport() {
        return this.viewport;
    }

    public GridLabelRenderer getGridLabelRenderer() {
        return this.gridLabelRenderer;
    }

    public void setCursorMode(CursorMode cursorMode) {
        this.cursorMode = cursorMode;
        invalidate();
    }

    public CursorMode getCursorMode() {
        return this.cursorMode;
    }

    public int getGraphContentLeft() {
        return this.gridLabelRenderer.leftSpace();
    }

    public int getGraphContentTop() {
        return this.gridLabelRenderer.padding();
    }

    public int getGraphContentWidth() {
        return Math.max(0, getWidth() - getGraphContentLeft() - this.gridLabelRenderer.padding());
    }

    public int getGraphContentHeight() {
        return Math.max(0, getHeight() - getGraphContentTop() - this.gridLabelRenderer.bottomSpace());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.gridLabelRenderer.draw(canvas);
        for (LineGraphSeries s : this.series) {
            s.draw(this, canvas);
        }
        if (this.cursorMode != null) {
            this.cursorMode.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (this.cursorMode != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    this.cursorMode.onDown(event);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    this.cursorMode.onMove(event);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    return this.cursorMode.onUp(event) || handled;
                default:
                    break;
            }
        }
        return handled;
    }
}
