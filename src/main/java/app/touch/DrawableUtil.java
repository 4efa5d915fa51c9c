package app.touch;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * A drawable drawn with a border: the wrapped drawable, then a stroke along its bounds in
 * strokeColor (for the current state) and strokeWidth. Without a stroke width nothing is added.
 */
public final class DrawableUtil extends DrawableWrapper {

    public ColorStateList strokeColor;
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float strokeWidth;
    private final RectF strokeBounds = new RectF();

    public DrawableUtil(Drawable drawable) {
        super(drawable);
        this.strokePaint.setStyle(Paint.Style.STROKE);
    }

    /** The drawable with a border that can be set; null stays null. */
    public static Drawable wrap(Drawable drawable) {
        if (drawable == null || drawable instanceof DrawableUtil) {
            return drawable;
        }
        return new DrawableUtil(drawable);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (this.strokeWidth > 0) {
            Rect bounds = getBounds();
            // The stroke is centred on its path, so it is inset by half its width to stay inside.
            float inset = this.strokeWidth / 2f;
            this.strokeBounds.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
            canvas.drawRect(this.strokeBounds, this.strokePaint);
        }
    }

    @Override
    public boolean isStateful() {
        return super.isStateful() || (this.strokeColor != null && this.strokeColor.isStateful());
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = super.onStateChange(state);
        if (this.strokeColor != null) {
            int color = this.strokeColor.getColorForState(state, Color.BLACK);
            if (color != this.strokePaint.getColor()) {
                this.strokePaint.setColor(color);
                changed = true;
            }
        }
        if (changed) {
            invalidateSelf();
        }
        return changed;
    }
}
