/*
 * Recolours a color wheel's thumb on each frame of a position animation by sampling the wheel
 * colour under the thumb's animated point. The animator must carry float values named "X" and "Y".
 * Frames that arrive after the wheel is disposed change nothing.
 */
package veldenia.ambi.pages;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public final class ColorAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final ColorWheelView page;
    public final PointF center;
    public final int color;

    public ColorAnimationListener(ColorWheelView page, PointF center, int color) {
        this.page = page;
        this.center = center;
        this.color = color;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animator) {
        final ColorWheelView ctx = page;
        if (!ctx.isDisposed) {
            final float animatedX = (float) animator.getAnimatedValue("X");
            final float animatedY = (float) animator.getAnimatedValue("Y");
            final PointF center = this.center;
            int colorAt;
            // A frame that lands exactly on the stored point uses the fixed color instead of
            // sampling, so that position shows the given color without float drift from colorAt.
            if (animatedX == center.x && animatedY == center.y) {
                colorAt = color;
            }
            else {
                // Half the thumb size moves the point to the thumb's middle. Dividing by the wheel
                // size gives fractions for colorAt. A size of 40 gives an offset of 20.
                final float n = ctx.size / 2f;
                final View thumb = ctx.thumb;
                colorAt = ctx.colorAt((animatedX + n - (thumb.getX() + thumb.getPaddingBottom())) / ctx.getInnerWidth(), (animatedY + n - (thumb.getY() + thumb.getPaddingBottom())) / ctx.getInnerHeight(), null);
            }
            // The thumb background must be a GradientDrawable, or this cast throws.
            final GradientDrawable gradientDrawable = (GradientDrawable) ctx.thumb.getBackground();
            gradientDrawable.setColor(colorAt);
        }
    }
}
