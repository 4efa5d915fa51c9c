/*
 * Drag shadow builder that keeps the default shadow size and vertical touch point but sets the
 * horizontal touch point to a fixed offset.
 */
package veldenia.ambi.pages;

import android.graphics.Point;
import android.view.View;

public final class OffsetDragShadowBuilder
    extends View.DragShadowBuilder
{
    public final int touchX;


    public OffsetDragShadowBuilder(View view, int touchX) {
        super(view);
        this.touchX = touchX;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
        int x = this.touchX;
        // With touchX 40 the finger sits 40 px from the shadow's left edge, whatever the super
        // call chose.
        outShadowTouchPoint.x = x;
    }
}
