/*
 * Supplies the bitmap and touch listener that the DraggableHandleView superclass asks for: the
 * bitmap is decoded from a resource and the listener is a PickerTouchListener tied to this view.
 */
package veldenia.ambi.core.view;

import app.actions.TaggedDispatcher;

import app.touch.DraggableHandleView;
import app.touch.PickerTouchListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;

public class XYPickerView extends DraggableHandleView {

    public TaggedDispatcher listener;
    public static final int DEFAULT_INDEX = 0;

    public XYPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Bitmap createBitmap(Context context) {
        // This decodes a new Bitmap on each call, and it returns null if decoding fails.
        return BitmapFactory.decodeResource(context.getResources(), 2131231306);
    }

    @Override
    public final View.OnTouchListener createTouchListener() {
        return new PickerTouchListener(1, this);
    }
}
