/*
 * Round view whose background is rebuilt from its colour, stroke and selection fields at every
 * layout. onMeasure makes it a square sized from the width the parent offers. onLayout then draws
 * a filled circle with a solid ring, or with a doubled, dashed ring while the view is selected.
 * attachGestures routes the view's touches through a ZoomableTouchListener built around a gesture
 * detector and a scale detector.
 */
package app.touch;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;

import gesture.GestureCallbackAdapter;
import gesture.PhotoScaleListener;

public final class CircleStrokeView extends View {
    public int fillColor;
    public int strokeColor;
    public int strokeWidth;
    public float positionX;
    public float positionY;
    public float sizeScale;

    public CircleStrokeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Both adapters get this view as their target before the detectors are built; long press is
     * enabled only when a long-press callback is present.
     */
    public final void attachGestures(GestureCallbackAdapter gestureCallbackAdapter, PhotoScaleListener photoScaleListener) {
        gestureCallbackAdapter.targetView = this;
        photoScaleListener.targetView = this;
        GestureDetector gestureDetector = new GestureDetector(getContext(), gestureCallbackAdapter);
        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getContext(), photoScaleListener);
        gestureDetector.setIsLongpressEnabled(gestureCallbackAdapter.longPressCallback != null);
        setOnTouchListener(new ZoomableTouchListener(this, photoScaleListener, scaleGestureDetector, gestureCallbackAdapter, gestureDetector));
    }

    public float getPositionX() {
        return this.positionX;
    }

    public float getPositionY() {
        return this.positionY;
    }

    @Override // android.view.View
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        GradientDrawable gradientDrawable = (GradientDrawable) new GradientDrawable().mutate();
        gradientDrawable.setSize(measuredWidth, measuredHeight);
        // Shape 0 is a rectangle; a corner radius of half the width on this square view turns it
        // into a circle.
        gradientDrawable.setShape(0);
        gradientDrawable.setColor(this.fillColor);
        if (isSelected()) {
            int i5 = this.strokeWidth;
            int i6 = this.strokeColor;
            // Selected state draws a ring twice as thick, with dash and gap each four stroke
            // widths: strokeWidth 3 gives a 6 px ring of 12 px dashes and 12 px gaps.
            float f = i5 * 4;
            gradientDrawable.setStroke(i5 * 2, i6, f, f);
        } else {
            gradientDrawable.setStroke(this.strokeWidth, this.strokeColor);
        }
        gradientDrawable.setCornerRadius(measuredWidth / 2.0f);
        setBackground(gradientDrawable);
    }

    @Override // android.view.View
    public final void onMeasure(int i, int i2) {
        // Only the width spec is read, scaled by sizeScale and reused for both axes in EXACTLY
        // mode, so the view is square: 200 px offered at scale 0.5 measures 100 by 100.
        int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.round(View.MeasureSpec.getSize(i) * this.sizeScale), 1073741824);
        super.onMeasure(makeMeasureSpec, makeMeasureSpec);
    }

    /**
     * Only stores the colour; it appears when onLayout next rebuilds the background, and the
     * stroke setters below behave the same way.
     */
    public void setFillColor(int i) {
        this.fillColor = i;
    }

    public void setGestureListener(GestureCallbackAdapter gestureCallbackAdapter) {
        attachGestures(gestureCallbackAdapter, new PhotoScaleListener(null));
    }

    public void setStrokeColor(int i) {
        this.strokeColor = i;
    }

    public void setStrokeWidth(int i) {
        this.strokeWidth = i;
    }
}
