package veldenia.ambi.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import app.actions.TaggedDispatcher;
import app.touch.DraggableHandleView;
import app.touch.PickerTouchListener;

/**
 * Colour picker: hue runs along x and saturation along y, at full brightness. Dragging the handle
 * picks a colour; on release it goes to the listener's controllable.
 */
public class RGBPickerView extends DraggableHandleView {

    private static final int BITMAP_SIZE = 256;

    public TaggedDispatcher listener;

    public RGBPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The hue and saturation field, drawn with the same mapping PickerTouchListener reads back:
     * hue = x / width (below 360 degrees), saturation 0 in the top tenth, 1 in the bottom tenth
     * and stretched in between.
     */
    @Override
    public final Bitmap createBitmap(Context context) {
        int[] pixels = new int[BITMAP_SIZE * BITMAP_SIZE];
        float[] hsv = new float[]{0f, 0f, 1f};
        for (int row = 0; row < BITMAP_SIZE; row++) {
            float y = (row + 0.5f) / BITMAP_SIZE;
            hsv[1] = y < 0.1f ? 0.0f : y > 0.9f ? 1.0f : (y - 0.1f) / 0.8f;
            for (int column = 0; column < BITMAP_SIZE; column++) {
                float x = (column + 0.5f) / BITMAP_SIZE;
                hsv[0] = Math.min(x * 360.0f, 359.7647f);
                pixels[row * BITMAP_SIZE + column] = Color.HSVToColor(255, hsv);
            }
        }
        return Bitmap.createBitmap(pixels, BITMAP_SIZE, BITMAP_SIZE, Bitmap.Config.ARGB_8888);
    }

    @Override
    public final View.OnTouchListener createTouchListener() {
        return new PickerTouchListener(0, this);
    }
}
