/*
 * Touch listener whose mode picks both the target and the behaviour. Mode 0 drags an RGB picker
 * handle and picks a colour, and mode 1 drags an XY picker handle and sends coordinates. Mode 2
 * reports taps to a DaliListener along with a double-tap flag, and any other mode lets a focused
 * text area scroll inside its parent. The target must have the type that its mode casts to.
 */
package app.touch;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

import veldenia.ambi.core.view.RGBPickerView;
import veldenia.ambi.core.view.XYPickerView;
import veldenia.ambi.ui.base.renderer.TextAreaRenderer;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;

import dali.DaliListener;
import app.model.Controllable;
import app.actions.TaggedDispatcher;

public final class PickerTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object target;

    public PickerTouchListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        Object obj = this.target;
        switch (this.mode) {
            case 0: {
                RGBPickerView rGBPickerView = (RGBPickerView) obj;
                int action = motionEvent.getAction();
                PointF onDrag = rGBPickerView.onDrag(motionEvent.getX(), motionEvent.getY(), action);
                DraggableHandleView.clampToView(view, onDrag, false);
                // Hue comes from x and saturation from y, both as fractions of the view; hue
                // degrees stop just below 360 so the right edge does not wrap back to 0. A touch
                // at 30% of the height gives saturation (0.3 - 0.1) / 0.8 = 0.25.
                float hue = UiUtils.clampUnit(onDrag.x / view.getWidth());
                float saturation = UiUtils.clampUnit(onDrag.y / view.getHeight());
                // Saturation snaps to 0 and 1 near the edges and is stretched in between.
                int HSVToColor = Color.HSVToColor(255,
                        new float[]{Math.min(hue * 360.0f, 359.7647f),
                        saturation < 0.1f ? 0.0f : saturation > 0.9f ? 1.0f : (saturation - 0.1f) / 0.8f, 1.0f});
                // The handle moves and its ring takes the colour only when the colour's top alpha
                // byte is all ones.
                if ((HSVToColor & (-16777216)) == -16777216) {
                    rGBPickerView.handleView.setX(onDrag.x);
                    rGBPickerView.handleView.setY(onDrag.y);
                    ((GradientDrawable) rGBPickerView.handleView.getBackground()).setColor(HSVToColor);
                }
                // The colour reaches the controllable only on up or cancel, not on every move.
                if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
                    TaggedDispatcher listener = rGBPickerView.listener;
                    if (listener != null) {
                        Controllable controllable = (Controllable) listener.target;
                        if (controllable != null) {
                            UiUtils.applyColor(HSVToColor, controllable);
                        }
                    }
                }
                // Consuming the down keeps the move and up events coming to this listener.
                return true;
            }
            case 1: {
                XYPickerView xYPickerView = (XYPickerView) obj;
                int action2 = motionEvent.getAction();
                PointF onDrag2 = xYPickerView.onDrag(motionEvent.getX(), motionEvent.getY(), action2);
                DraggableHandleView.clampToView(view, onDrag2, false);
                xYPickerView.handleView.setX(onDrag2.x);
                xYPickerView.handleView.setY(onDrag2.y);
                if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
                    float relativeX = UiUtils.clampUnit(onDrag2.x / view.getWidth());
                    float relativeY = UiUtils.clampUnit(onDrag2.y / view.getHeight());
                    // Y is flipped so the top edge is 1, then x is scaled to 0..0.75 and y to
                    // 0..0.85: a release at half the width and a quarter of the height sends
                    // (0.375, 0.6375).
                    PointF pointF = new PointF(relativeX * 0.75f, (1.0f - relativeY) * 0.85f);
                    TaggedDispatcher listener = xYPickerView.listener;
                    if (listener != null) {
                        float f = pointF.x;
                        float f2 = pointF.y;
                        Controllable controllable2 = (Controllable) listener.target;
                        if (controllable2 != null) {
                            controllable2.setXY(f, f2);
                        }
                    }
                }
                return true;
            }
            case 2: {
                DaliListener daliListener = (DaliListener) obj;
                if (motionEvent.getAction() == 1) {
                    long elapsed = System.currentTimeMillis() - daliListener.lastTapTime;
                    // A gap over 300 ms, or a negative gap after a clock change, clears the flag,
                    // so onTap sees doubleTap true only when this up follows the previous one
                    // within 300 ms.
                    if (elapsed < 0 || elapsed > 300) {
                        daliListener.doubleTap = false;
                    }
                    daliListener.onTap();
                    daliListener.doubleTap = true;
                    daliListener.lastTapTime = System.currentTimeMillis();
                }
                return false;
            }
            default:
                // While the field has focus its parent may not take the gesture, so the field
                // scrolls itself; a scroll action (8, after masking) hands interception back and
                // is consumed.
                if (((TextInputEditText) ((TextAreaRenderer) obj).binding.secondary).hasFocus()) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((motionEvent.getAction() & 255) == 8) {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    }
                }
                return false;
        }
    }
}
