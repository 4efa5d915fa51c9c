/*
 * Stand-in for the GraphView library (com.jjoe64:graphview), which no package registry serves.
 * Only what this app calls is here, written from its callers. Not the library's code.
 */
package com.jjoe64.graphview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * A vertical cursor the user drags over the graph. It shows while a touch lasts.
 */
public class CursorMode {
    public final Paint mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final GraphView mGraphView;
    public float mPosX;
    public float mPosY;
    public boolean mCursorVisible;

    public CursorMode(GraphView graphView) {
        this.mGraphView = graphView;
        this.mPaintLine.setStrokeWidth(4f);
    }

    public void onDown(MotionEvent e) {
        this.mPosX = Math.max(e.getX(), this.mGraphView.getGraphContentLeft());
        this.mPosX = Math.min(this.mPosX, this.mGraphView.getGraphContentLeft() + this.mGraphView.getGraphContentWidth());
        this.mPosY = e.getY();
        this.mCursorVisible = true;
        findCurrentDataPoint();
        this.mGraphView.invalidate();
    }

    public void onMove(MotionEvent e) {
        if (this.mCursorVisible) {
            this.mPosX = Math.max(e.getX(), this.mGraphView.getGraphContentLeft());
            this.mPosX = Math.min(this.mPosX, this.mGraphView.getGraphContentLeft() + this.mGraphView.getGraphContentWidth());
            this.mPosY = e.getY();
            findCurrentDataPoint();
            this.mGraphView.invalidate();
        }
    }

    public boolean onUp(MotionEvent e) {
        this.mCursorVisible = false;
        findCurrentDataPoint();
        this.mGraphView.invalidate();
        return true;
    }

    /** Looks up the data under the cursor; subclasses that track a value do it here. */
    public void findCurrentDataPoint() {
    }

    public void draw(Canvas canvas) {
        if (this.mCursorVisible) {
            canvas.drawLine(this.mPosX, this.mGraphView.getGraphContentTop(), this.mPosX,
                    this.mGraphView.getGraphContentTop() + this.mGraphView.getGraphContentHeight(), this.mPaintLine);
        }
    }
}
