package veldenia.ambi.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image clipped to an oval (a circle when square), or to a rounded rectangle once a corner
 * radius is set, with an optional border drawn on its edge.
 * Used for unit, scene and faceplate images and for the control dots.
 */
public class RoundedImageView extends AppCompatImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float borderWidth;
    /** Corner radius in pixels for a rounded-rectangle clip; 0 (the default) clips to the oval. */
    private float cornerRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        if (this.borderPaint.getColor() != color) {
            this.borderPaint.setColor(color);
            invalidate();
        }
    }

    /** The border width in pixels; 0 draws no border. */
    public void setBorderWidth(float width) {
        if (this.borderWidth != width) {
            this.borderWidth = width;
            this.borderPaint.setStrokeWidth(width);
            invalidate();
        }
    }

    public float getBorderWidth() {
        return this.borderWidth;
    }

    public void setCornerRadius(float radius) {
        if (this.cornerRadius != radius) {
            this.cornerRadius = radius;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.bounds.set(0, 0, getWidth(), getHeight());
        this.clipPath.reset();
        if (this.cornerRadius > 0) {
            this.clipPath.addRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
        } else {
            this.clipPath.addOval(this.bounds, Path.Direction.CW);
        }
        int save = canvas.save();
        canvas.clipPath(this.clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (this.borderWidth > 0) {
            // The stroke is centred on its path, so the oval is inset by half the width to keep the
            // whole border inside the view.
            float inset = this.borderWidth / 2f;
            this.bounds.inset(inset, inset);
            if (this.cornerRadius > 0) {
                canvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, this.borderPaint);
            } else {
                canvas.drawOval(this.bounds, this.borderPaint);
            }
        }
    }
}
