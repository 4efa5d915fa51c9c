/*
 * Draws a round pad with a border ring and a stick knob, and moves the knob with touches while
 * keeping it inside the pad. Each size change puts the origin, centre and touch point at the
 * middle of the view and derives the radii from the size ratios. On touch down, and on up or
 * cancel, it computes a direction from the angle and a strength from the distance, then reports
 * both to the move listener together with the previous direction. Moves only reposition the knob.
 * A handler on the main looper schedules repeatRunnable after repeatDelay on touch down and
 * cancels it on release.
 */
package veldenia.ambi.core.view;

import veldenia.ambi.R;
import app.ui.BackRunnable;

import app.constants.StyleableAttributes;

import app.touch.JoystickMoveListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import veldenia.ambi.pages.CallbackAdapter;

import app.model.Direction;

public class JoystickView extends View {
    /**
     * Cast to CallbackAdapter whenever it is notified, so any listener set here must be one.
     */
    public JoystickMoveListener moveListener;
    public int stickRadius;
    public int padRadius;
    public float borderRadius;
    /**
     * touchX and touchY are the knob position in view pixels, originX and originY its rest point,
     * and centerX and centerY where the pad is drawn; onSizeChanged sets all six to the same
     * value.
     */
    public int touchX = 0;
    public int touchY = 0;
    public int originX = 0;
    public int originY = 0;
    public int centerX = 0;
    public int centerY = 0;
    /**
     * Last computed direction, passed as the previous direction in the next report.
     */
    public Direction direction = Direction.NO;
    public long repeatDelay = 100L;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final BackRunnable repeatRunnable = new BackRunnable(6, this);
    public float stickSizeRatio;
    public float padSizeRatio;
    /**
     * A negative value holds touchY at the origin, so the knob moves only horizontally; a positive
     * value holds touchX, so it moves only vertically; 0 leaves it free.
     */
    public int stickDirection;
    public final Paint stickPaint;
    public final Paint borderPaint;
    public final Paint padPaint;

    public JoystickView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0, 0);
        TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.JoystickView, 0, 0);
        int color;
        int color2;
        int color3;
        int dimensionPixelSize;
        try {
            // Defaults: stick opaque black, pad and border color 0 (fully transparent), border
            // width 3 px, stick ratio 0.25, pad ratio 0.75 and stick direction 0.
            color = typedArrayObtainStyledAttributes.getColor(4, -16777216);
            color2 = typedArrayObtainStyledAttributes.getColor(2, 0);
            color3 = typedArrayObtainStyledAttributes.getColor(0, 0);
            dimensionPixelSize = typedArrayObtainStyledAttributes.getDimensionPixelSize(1, 3);
            this.stickSizeRatio = typedArrayObtainStyledAttributes.getFraction(6, 1, 1, 0.25f);
            this.padSizeRatio = typedArrayObtainStyledAttributes.getFraction(3, 1, 1, 0.75f);
            this.stickDirection = typedArrayObtainStyledAttributes.getInteger(5, 0);
        } finally {
            typedArrayObtainStyledAttributes.recycle();
        }
        this.stickPaint = new Paint();
        this.stickPaint.setAntiAlias(true);
        this.stickPaint.setColor(color);
        this.stickPaint.setStyle(Paint.Style.FILL);
        this.borderPaint = new Paint();
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(color3);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(dimensionPixelSize);
        this.padPaint = new Paint();
        this.padPaint.setAntiAlias(true);
        this.padPaint.setColor(color2);
        this.padPaint.setStyle(Paint.Style.FILL);
    }

    public static int strengthOf(JoystickView joystickView) {
        return joystickView.getStrength();
    }

    /**
     * Distance from the origin as a percentage of the pad radius. It is not limited here, so a
     * point beyond the pad gives more than 100: with padRadius 150 and a touch 200 px away, it
     * returns 133.
     */
    public int getStrength() {
        int dx = this.touchX - this.originX;
        int dy = this.touchY - this.originY;
        return (int) ((Math.sqrt((dy * dy) + (dx * dx)) * 100.0d) / this.padRadius);
    }

    /**
     * Angles from 45 to 135 give UP, 136 to 224 LEFT, 225 to 315 DOWN, and the rest (0 to 44 and
     * 316 to 359) RIGHT. Because the cast truncates, 44.9 degrees becomes 44 and gives RIGHT. A
     * touch at the origin gives atan2(0, 0) = 0, which is RIGHT.
     */
    public final Direction computeDirection() {
        // The y term is originY minus touchY because screen y grows downward; this makes an upward
        // drag a positive angle.
        int iAtan2 = (int) Math.toDegrees(Math.atan2(this.originY - this.touchY, this.touchX - this.originX));
        if (iAtan2 < 0) {
            iAtan2 += 360;
        }
        if (iAtan2 >= 45 && iAtan2 <= 135) {
            this.direction = Direction.UP;
        } else if (iAtan2 <= 135 || iAtan2 >= 225) {
            if (iAtan2 < 225 || iAtan2 > 315) {
                this.direction = Direction.RIGHT;
            } else {
                this.direction = Direction.DOWN;
            }
        } else {
            this.direction = Direction.LEFT;
        }
        return this.direction;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        // The fill stops at the inner edge of the border stroke centred on padRadius; the knob is
        // drawn at its offset from the origin, moved onto the drawing centre.
        canvas.drawCircle(this.centerX, this.centerY, this.borderRadius, this.padPaint);
        canvas.drawCircle(this.centerX, this.centerY, this.padRadius, this.borderPaint);
        canvas.drawCircle((this.touchX + this.centerX) - this.originX, (this.touchY + this.centerY) - this.originY, this.stickRadius, this.stickPaint);
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size;
        int size2;
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        int mode2 = View.MeasureSpec.getMode(heightMeasureSpec);
        // Mode 0 is MeasureSpec.UNSPECIFIED, which gets 200 px; the smaller side wins so the view
        // is square, e.g. 300 by 500 becomes 300 by 300.
        if (mode == 0) {
            size = 200;
        } else {
            size = View.MeasureSpec.getSize(widthMeasureSpec);
        }
        if (mode2 == 0) {
            size2 = 200;
        } else {
            size2 = View.MeasureSpec.getSize(heightMeasureSpec);
        }
        int iMin = Math.min(size, size2);
        setMeasuredDimension(iMin, iMin);
    }

    @Override // android.view.View
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // For a 400 by 400 view, half is 200, stickRadius 50, padRadius 150, and with a 3 px
        // border, borderRadius 148.5.
        int half = Math.min(width, height) / 2;
        this.touchX = half;
        this.originX = half;
        this.centerX = half;
        this.touchY = half;
        this.originY = half;
        this.centerY = half;
        this.stickRadius = (int) (half * this.stickSizeRatio);
        int newPadRadius = (int) (half * this.padSizeRatio);
        this.padRadius = newPadRadius;
        this.borderRadius = newPadRadius - (this.borderPaint.getStrokeWidth() / 2.0f);
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // A negative stick direction locks the vertical axis, a positive one the horizontal axis
        this.touchY = this.stickDirection < 0 ? this.originY : (int) motionEvent.getY();
        this.touchX = this.stickDirection > 0 ? this.originX : (int) motionEvent.getX();
        // Any other action, such as a move, skips both branches and only repositions and redraws
        // the knob.
        int action = motionEvent.getAction();
        // Action 0 is ACTION_DOWN. Removing the repeat first leaves only one pending, and the
        // parent is told not to intercept, so a scrolling container cannot take the gesture. The
        // report uses the point before it is clamped below.
        if (action == 0) {
            this.handler.removeCallbacks(this.repeatRunnable);
            this.handler.postDelayed(this.repeatRunnable, this.repeatDelay);
            JoystickMoveListener joystickMoveListener = this.moveListener;
            if (joystickMoveListener != null) {
                ((CallbackAdapter) joystickMoveListener).updateSelection(this.direction, computeDirection(), getStrength());
            }
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (action == 1 || action == 3) {
            this.handler.removeCallbacks(this.repeatRunnable);
            this.touchX = this.originX;
            this.touchY = this.originY;
            JoystickMoveListener joystickMoveListener2 = this.moveListener;
            if (joystickMoveListener2 != null) {
                ((CallbackAdapter) joystickMoveListener2).updateSelection(this.direction, computeDirection(), getStrength());
            }
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Keep the stick inside the pad
        int dx = this.touchX - this.originX;
        int dy = this.touchY - this.originY;
        double distance = Math.sqrt((dy * dy) + (dx * dx));
        int radius = this.padRadius;
        // Example: origin (200, 200), touch (400, 200) and padRadius 150 give a distance of 200,
        // so touchX becomes 200 × 150 / 200 + 200 = 350.
        if (distance > radius) {
            this.touchX = (int) ((((this.touchX - this.originX) * radius) / distance) + this.originX);
            this.touchY = (int) ((((this.touchY - this.originY) * radius) / distance) + this.originY);
        }
        invalidate();
        return true;
    }

    public void setOnMoveListener(JoystickMoveListener joystickMoveListener) {
        this.moveListener = joystickMoveListener;
        // Also resets the repeat delay to 100 ms.
        this.repeatDelay = 100L;
    }

    public void setPadBorderColor(int color) {
        this.borderPaint.setColor(color);
        invalidate();
    }

    public void setPadBorderWidth(int width) {
        this.borderPaint.setStrokeWidth(width);
        // Recomputes the fill radius from the current padRadius so the fill meets the inner edge
        // of the new stroke.
        this.borderRadius = this.padRadius - (width / 2.0f);
        invalidate();
    }

    public void setPadColor(int color) {
        this.padPaint.setColor(color);
        invalidate();
    }

    /**
     * Values outside (0, 1] are ignored; since padRadius is not recomputed here, the ratio takes
     * effect at the next onSizeChanged.
     */
    public void setPadSizeRatio(float ratio) {
        if (ratio > 0.0f && ratio <= 1.0f) {
            this.padSizeRatio = ratio;
        }
    }

    public void setStickColor(int color) {
        this.stickPaint.setColor(color);
        invalidate();
    }

    /**
     * Read on the next touch event; nothing is redrawn here.
     */
    public void setStickDirection(int stickDirection) {
        this.stickDirection = stickDirection;
    }

    /**
     * Values outside (0, 1] are ignored; stickRadius keeps its value until the next onSizeChanged.
     */
    public void setStickSizeRatio(float ratio) {
        if (ratio > 0.0f && ratio <= 1.0f) {
            this.stickSizeRatio = ratio;
        }
    }
}
