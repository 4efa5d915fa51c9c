/*
 * Drives a touch colour picker bound to one Controllable, in one of two modes fixed at
 * construction: hue and saturation over a generated bitmap, or x/y values over a drawable when the
 * fixture control is an RgbControl2. A round thumb view is added on top of the picker; toPoint and
 * clampPoint turn normalized coords into thumb pixel positions, while onTouch turns touch pixels
 * back into coords and colorAt turns those into a colour or an x/y pair. moveThumb places or
 * animates the thumb and, on user input, writes the value to the controllable and passes coords to
 * the attached PageCallback, which mirrors them through its own setColors. Scene changes from
 * casa.domain move the thumb unless a drag is running, and refresh unregisters from domain.
 */
package veldenia.ambi.pages;


import app.model.Scene;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import app.model.ColorPaint;
import app.model.Controllable;
import app.model.FixtureControl;
import app.model.RgbControl2;
import app.log.DeviceLog;

public final class ColorWheelView extends EmptyEventListener implements PageCallback, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    /**
     * Cache of the 600x300 hue/saturation image, built once by createHueBitmap and shared by every
     * instance.
     */
    public static Bitmap hueBitmap;
    public final Casa casa;
    public final Controllable controllable;
    public PageCallback callback;
    /**
     * Normalized thumb position: hue fraction and saturation in colour mode, x and y values in xy
     * mode.
     */
    public float[] coords;
    /**
     * Last colour shown or applied in colour mode; onSceneChanged compares against it to skip
     * unchanged updates.
     */
    public int color;
    /**
     * Touch position plus offset at touch-down, used on release to tell a tap from a drag.
     */
    public float downX;
    public float downY;
    /**
     * True from a touch-down on a visible thumb until the matching up or cancel.
     */
    public boolean dragging;
    /** Set once the view is torn down; animations still running then stop updating it. */
    public boolean isDisposed;
    public final View root;
    /**
     * Thumb diameter in pixels, 32dp; at density 2.0 that is 64 px.
     */
    public final int size;
    public final ImageView thumb;
    public final ImageView picker;
    public final boolean xyMode;
    /**
     * Last x/y value in xy mode; null in colour mode.
     */
    public final PointF xyPoint;
    /**
     * Gap between the touch and the thumb centre recorded at touch-down and added to later move
     * events, so the thumb follows the finger's travel instead of jumping under it.
     */
    public float offsetX;
    public float offsetY;

    public ColorWheelView(ViewGroup view, Controllable controllable, Casa casa, FixtureControl fixtureControl) {
        super();
        this.coords = new float[]{0.0f, 0.0f};
        this.controllable = controllable;
        this.xyMode = fixtureControl instanceof RgbControl2;
        this.casa = casa;
        this.root = view;
        // Tagged so code holding only the view can reach this picker.
        view.setTag(this);
        // Registers for scene changes; refresh removes the listener again.
        casa.domain.addListener(this);
        ImageView imageView = view.findViewById(R.id.thumb);
        this.picker = imageView;
        ViewGroup picker = (ViewGroup) imageView.getParent();
        DisplayMetrics metrics = casa.getResources().getDisplayMetrics();
        DeviceLog.info(this + "metrics " + metrics);
        final View root = view;
        root.setOnClickListener(this);
        this.picker.setOnTouchListener(this);
        this.size = Math.round(32.0f * metrics.density);
        if (this.xyMode) {
            this.picker.setImageDrawable(UiUtils.loadDrawable(casa.getResources(), R.drawable.ic_xyhue_color_wheel));
            this.xyPoint = new PointF();
        } else {
            this.picker.setImageBitmap(createHueBitmap());
            this.xyPoint = null;
        }
        this.thumb = new ImageView(casa);
        this.thumb.setMaxHeight(this.size);
        this.thumb.setMaxWidth(this.size);
        this.thumb.setMinimumHeight(this.size);
        this.thumb.setMinimumWidth(this.size);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // In xy mode the fill is transparent (0) and only the black ring shows; in colour mode
        // moveThumb later fills it with the picked colour.
        gradientDrawable.setColor(this.xyMode ? 0 : Color.BLACK);
        gradientDrawable.setSize(this.size, this.size);
        gradientDrawable.setCornerRadius(this.size / 2.0f);
        // Ring width is 1/24 of the diameter, e.g. 64 / 24 = 2 px.
        gradientDrawable.setStroke(this.size / 24, Color.BLACK);
        this.thumb.setBackground(gradientDrawable);
        this.thumb.setId(R.id.cdp_thumb);
        // Hidden until first positioned; onTouch and onLongClick treat alpha 0 as "no position
        // yet".
        this.thumb.setAlpha(0.0f);
        picker.addView(this.thumb, this.size, this.size);
        picker.bringChildToFront(this.thumb);
        // Let the thumb draw outside its parents up to the enclosing card or list.
        while (true) {
            picker.setClipChildren(false);
            boolean atCard = picker.getId() == R.id.collection_card_container;
            picker.setClipToPadding(false);
            // Stops after clearing both flags on the card container or the scenes list, or when
            // the parent chain ends.
            if (atCard || picker.getId() == R.id.scenes_recycler_layout || !(picker.getParent() instanceof ViewGroup) || (picker = (ViewGroup) picker.getParent()) == null) {
                break;
            }
        }
        // Placing the thumb waits for a layout pass, since toPoint scales by the picker's size,
        // which is 0 before layout.
        this.picker.addOnLayoutChangeListener(new ViewReadyListener(this, (ViewGroup) root));
    }

    // Hue along x, saturation along y with flat bands at the top and bottom.
    public static Bitmap createHueBitmap() {
        if (hueBitmap != null) {
            return hueBitmap;
        }
        // Rows follow the same saturation curve as colorAt: the top 10% of rows are 0, the bottom
        // 10% are 1, and it ramps linearly between; e.g. row 150 has fraction 0.5 and saturation
        // (0.5 - 0.1) / 0.8 = 0.5.
        int width = 600;
        int height = 300;
        int[] array = new int[width * height];
        int index = 0;
        float[] hsv = new float[3];
        hsv[0] = 0.0f;
        hsv[1] = 0.0f;
        hsv[2] = 1.0f;
        for (int i = 0; i < height; ++i) {
            final float fraction = i / (float) height;
            float saturation;
            if (fraction < 0.1f) {
                saturation = 0.0f;
            } else if (fraction <= 0.9f) {
                saturation = (fraction - 0.1f) / 0.8f;
            } else {
                saturation = 1.0f;
            }
            hsv[1] = saturation;
            for (int j = 0; j < width; ++j) {
                // Hue runs from 0 to just under 360 across the columns; column 300 gives 180.
                hsv[0] = j / (float) width * 360.0f;
                array[index] = Color.HSVToColor(255, hsv);
                ++index;
            }
        }
        return hueBitmap = Bitmap.createBitmap(array, 600, 300, Bitmap.Config.ARGB_8888);
    }

    @Override
    public final void attach(PageCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSceneChanged(Scene scene) {
        // Ignores model updates while dragging so the thumb is not pulled away from the finger.
        if (this.dragging) {
            return;
        }
        boolean animate = true;
        int currentColor;
        if (this.xyMode) {
            currentColor = 0;
        } else {
            currentColor = this.controllable.getColor();
        }
        PointF currentXy = null;
        if (this.xyMode) {
            currentXy = this.controllable.getXY();
        }
        final PointF xyPoint = this.xyPoint;
        // Only reacts when the model value differs from the last one shown; PointF.equals compares
        // coordinates.
        if ((this.xyMode && !xyPoint.equals(currentXy)) || (!this.xyMode && currentColor != this.color)) {
            if (this.xyMode) {
                xyPoint.set(currentXy);
            } else {
                this.color = currentColor;
            }
            this.updateCoords(this.color, xyPoint);
            final PointF point = this.toPoint(this.coords);
            final int color = this.color;
            // Jumps without animation while the attached peer reports an active drag, otherwise
            // animates over 300 ms.
            if (this.callback != null && this.callback.isActive()) {
                animate = false;
            }
            // apply is false, so a scene change is never written back to the controllable or
            // passed on to the peer.
            this.moveThumb(point, color, xyPoint, animate, false);
        }
    }

    @Override
    public final void setColors(PageCallback pageCallback, float[] array) {
        // Mirrors coords sent by the peer; e.g. [0.5, 1.0] in colour mode gives hue 180 and
        // saturation 1, which is cyan.
        final PointF point = this.toPoint(new float[]{array[0], array[1]});
        PointF xyValue;
        if (this.xyMode) {
            this.xyPoint.set(array[0], array[1]);
            xyValue = this.xyPoint;
        } else {
            xyValue = null;
            this.color = Color.HSVToColor(255, new float[]{array[0] * 360.0f, array[1], 1.0f});
        }
        this.updateCoords(this.color, this.xyPoint);
        // Animates only when the peer is not dragging; apply false keeps the value from bouncing
        // back to the sender.
        this.moveThumb(point, this.color, xyValue, this.callback == null || !this.callback.isActive(), false);
    }

    @Override
    public final boolean isActive() {
        return this.dragging;
    }

    @Override
    public final void setActive(final PageCallback pageCallback, boolean dragging) {
    }

    @Override
    public final void refresh() {
        this.isDisposed = true;
        // After this, scene changes no longer reach this picker; nothing here registers it again.
        this.casa.domain.removeListener(this);
    }

    public final void moveThumb(final PointF target, final int newColor, final PointF xy, final boolean animate, final boolean apply) {
        final ImageView thumb = this.thumb;
        if (animate) {
            // Animates X and Y from the current position; ColorAnimationListener receives the
            // target and colour for the updates along the way.
            final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(thumb, PropertyValuesHolder.ofFloat("X", thumb.getX(), target.x), PropertyValuesHolder.ofFloat("Y", thumb.getY(), target.y));
            objectAnimator.addUpdateListener(new ColorAnimationListener(this, target, newColor));
            objectAnimator.setDuration(300L);
            objectAnimator.start();
        } else {
            // Immediate path: shows the thumb and, in colour mode, fills it with the new colour.
            thumb.setX(target.x);
            thumb.setY(target.y);
            thumb.setAlpha(1.0f);
            if (!this.xyMode) {
                ((GradientDrawable) thumb.getBackground()).setColor(newColor);
            }
            thumb.invalidate();
        }
        // Only onClick and onTouch pass apply true, so only user input changes the controllable.
        if (apply) {
            final Controllable controllable = this.controllable;
            if (controllable != null) {
                // When xy is null, as onClick passes it, the colour path runs even in xy mode.
                if (this.xyMode && xy != null) {
                    controllable.setXY(xy.x, xy.y);
                    this.xyPoint.set(xy);
                } else {
                    this.color = newColor;
                    UiUtils.applyColor(this.color, controllable);
                }
                if (this.callback != null) {
                    // Sends coords to the peer, which mirrors them in its own setColors without
                    // applying them again.
                    this.callback.setColors(this, this.coords);
                }
            }
        }
    }

    public final void updateCoords(int argb, final PointF pointF) {
        if (this.xyMode) {
            this.coords[0] = pointF.x;
            this.coords[1] = pointF.y;
        } else {
            final float[] array = new float[3];
            Color.colorToHSV(argb, array);
            final float hue = array[0] / 360.0f;
            this.coords[0] = hue;
            this.coords[1] = array[1];
            // Hue 0 with saturation 0 (white or grey) has no hue to show, so the thumb is centred
            // horizontally at 0.5 instead of pinned to the left edge.
            if (hue == 0.0f && array[1] == 0.0f) {
                this.coords[0] = 0.5f;
            }
        }
    }

    public final int getInnerHeight() {
        final ImageView picker = this.picker;
        // The bottom padding is taken as the inset on both edges, matching the left/top offsets
        // used in onTouch and clampPoint; e.g. height 300 with padding 12 gives 276.
        return picker.getHeight() - picker.getPaddingBottom() * 2;
    }

    public final int getInnerWidth() {
        final ImageView picker = this.picker;
        return picker.getWidth() - picker.getPaddingBottom() * 2;
    }

    @Override
    public final void onClick(final View view) {
        // Only swatch views tagged with a ColorPaint are handled.
        if (!(view.getTag() instanceof ColorPaint)) {
            return;
        }
        final ColorPaint colorPaint = (ColorPaint) view.getTag();
        // Replaces coords with the swatch's hue and saturation, then animates there and applies
        // the swatch colour.
        this.coords = new float[]{colorPaint.hue, colorPaint.saturation};
        this.moveThumb(this.toPoint(this.coords), colorPaint.toColor(), null, true, true);
    }

    @Override
    public final boolean onLongClick(final View view) {
        // Does nothing before the thumb has a position (alpha 0), so an unset picker is never
        // stored into a swatch.
        if (!(view.getTag() instanceof ColorPaint) || this.thumb.getAlpha() <= 0.0f) {
            return false;
        }
        final ColorPaint colorPaint = (ColorPaint) view.getTag();
        final float hue = this.coords[0];
        final float saturation = this.coords[1];
        // Stores the thumb's coords into the swatch at full alpha and saves only when they differ.
        if (hue != colorPaint.hue || saturation != colorPaint.saturation) {
            colorPaint.hue = hue;
            colorPaint.saturation = saturation;
            colorPaint.alpha = 255;
            colorPaint.domain.save();
        }
        ((GradientDrawable) view.getBackground()).setColor(colorPaint.toColor());
        // Pulses the picker's alpha 1 → 0.5 → 1 over 800 ms as feedback.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(this.picker, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.5f, 1.0f)});
        objectAnimator.setDuration(800L);
        objectAnimator.start();
        return true;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        if (view != this.picker) {
            return false;
        }
        final float x = motionEvent.getX();
        final float y = motionEvent.getY();
        // Top-left of the picker content in parent coordinates, using the same padding inset as
        // getInnerWidth.
        final float left = this.picker.getX() + this.picker.getPaddingBottom();
        final float top = this.picker.getY() + this.picker.getPaddingBottom();
        // Action 0 is ACTION_DOWN; a drag starts only when the thumb is visible. A touch-down with
        // a hidden thumb falls through and is handled like a move, placing the thumb at once.
        if (motionEvent.getAction() == 0 && this.thumb.getAlpha() > 0.0f) {
            this.offsetX = this.thumb.getX() + this.size / 2.0f - left - x;
            final float offsetY = this.thumb.getY() + this.size / 2.0f - top - y;
            this.offsetY = offsetY;
            this.downX = this.offsetX + x;
            this.downY = offsetY + y;
            ((ViewParent) this.root).requestDisallowInterceptTouchEvent(true);
            this.dragging = true;
            return true;
        }
        float pointX = this.offsetX + x;
        float pointY = this.offsetY + y;
        boolean tapped;
        // Actions 1 and 3 are ACTION_UP and ACTION_CANCEL, which end the gesture.
        if (motionEvent.getAction() != 1 && motionEvent.getAction() != 3) {
            tapped = false;
        } else {
            // Barely moved since touch-down: treat as a tap and animate to the touched spot.
            if (this.thumb.getAlpha() > 0.0f && Math.abs(this.downX - pointX) < 10.0f && Math.abs(this.downY - pointY) < 10.0f) {
                // Removing the offset targets the touched spot itself rather than a spot shifted
                // by the grab offset.
                pointX -= this.offsetX;
                pointY -= this.offsetY;
                tapped = true;
            } else {
                tapped = false;
            }
            // Resets gesture state so the next touch starts clean.
            this.offsetY = 0.0f;
            this.offsetX = 0.0f;
            this.downY = 0.0f;
            this.downX = 0.0f;
            ((ViewParent) this.root).requestDisallowInterceptTouchEvent(false);
            this.dragging = false;
        }
        final PointF point = new PointF(pointX, pointY);
        // Clamps the touch to the content area in content pixels.
        this.clampPoint(point, false);
        PointF xyValue;
        if (this.xyMode) {
            xyValue = new PointF();
        } else {
            xyValue = null;
        }
        // Normalizes to 0..1; e.g. with a content width of 500, x 250 gives 0.5.
        this.coords[0] = UiUtils.clamp01(point.x / (float) this.getInnerWidth());
        this.coords[1] = UiUtils.clamp01(point.y / (float) this.getInnerHeight());
        // Shifts from content pixels to the thumb's top-left in parent coordinates.
        point.x += left - this.size / 2.0f;
        point.y += top - this.size / 2.0f;
        final int colorAt = this.colorAt(this.coords[0], this.coords[1], xyValue);
        if ((colorAt & 0xFF000000) == 0xFF000000) {
            // A tap animates to the spot; a drag moves the thumb immediately.
            this.moveThumb(point, colorAt, xyValue, tapped, true);
        }
        return true;
    }

    public final int colorAt(float x, float y, PointF xyOut) {
        if (this.xyMode) {
            // In xy mode 0..1 maps to x 0..0.75 and to an inverted y 0.85..0; e.g. (0.5, 0.2)
            // gives x 0.375 and y 0.68, which are written straight into coords. The returned
            // opaque black is not used as a fill in this mode.
            xyOut.x = x * 0.75f;
            xyOut.y = (1.0f - y) * 0.85f;
            this.coords[0] = xyOut.x;
            this.coords[1] = xyOut.y;
            return Color.BLACK;
        }
        // Hue is capped just below 360, since 360 would wrap back to the red at hue 0.
        float hue = Math.min(x * 360.0f, 359.7647f);
        float saturation;
        if (y < 0.1f) {
            saturation = 0.0f;
        } else if (y > 0.9f) {
            saturation = 1.0f;
        } else {
            saturation = (y - 0.1f) / 0.8f;
        }
        return Color.HSVToColor(255, new float[]{hue, saturation, 1.0f});
    }

    public final PointF toPoint(final float[] array) {
        float px = array[0];
        if (this.xyMode) {
            // Inverts colorAt in xy mode: x 0.375 gives 0.5 and y 0.68 gives 1 - 0.8 = 0.2.
            px = UiUtils.clamp01(Math.min(Math.max(0.0f, array[0]), 0.75f) / 0.75f);
        }
        float py = array[1];
        if (this.xyMode) {
            py = UiUtils.clamp01(1.0f - Math.min(Math.max(0.0f, array[1]), 0.85f) / 0.85f);
        } else if (py <= 0.0f) {
            py = 0.05f;
        } else if (py >= 1.0f) {
            py = 0.95f;
        } else {
            py = array[1] * 0.8f + 0.1f;
        }
        final PointF point = new PointF();
        point.set(px, py);
        this.clampPoint(point, true);
        return point;
    }

    /**
     * With relative true the point is normalized, scaled to content size, clamped to 0..size-1 and
     * returned as the thumb's top-left in parent coordinates; e.g. width 500, x 0.5, left 20, size
     * 64 gives 250 + 20 - 32 = 238. With relative false it is already in content pixels, is
     * clamped to 0..size and stays there.
     */
    public final void clampPoint(final PointF pointF, final boolean relative) {
        final float left = this.picker.getX() + this.picker.getPaddingBottom();
        final float top = this.picker.getY() + this.picker.getPaddingBottom();
        if (relative) {
            pointF.x *= this.getInnerWidth();
            pointF.y *= this.getInnerHeight();
        }
        final float clampedX = Math.min(Math.max(0.0f, pointF.x), this.getInnerWidth() - (relative ? 1 : 0));
        final float clampedY = Math.min(Math.max(0.0f, pointF.y), this.getInnerHeight() - (relative ? 1 : 0));
        if (relative) {
            pointF.x = clampedX + left - this.size / 2.0f;
            pointF.y = clampedY + top - this.size / 2.0f;
        } else {
            pointF.x = clampedX;
            pointF.y = clampedY;
        }
    }
}
