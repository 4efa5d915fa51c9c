package veldenia.ambi.vision;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: outlines the codes found in the last detected frame, scaled
 * from the frame's size (setImageSourceInfo) to the view's.
 */
public class GraphicOverlay extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Rect> boxes = new ArrayList<>();
    private int imageWidth;
    private int imageHeight;

    public GraphicOverlay(Context context) {
        this(context, null);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4f * context.getResources().getDisplayMetrics().density);
    }

    /** The size of the frames the boxes are measured in, as the detector sees them (upright). */
    public void setImageSourceInfo(int width, int height) {
        synchronized (boxes) {
            imageWidth = width;
            imageHeight = height;
        }
        postInvalidate();
    }

    /** Replaces the outlined boxes; they show at the next draw. */
    public void setBoxes(List<Rect> rects) {
        synchronized (boxes) {
            boxes.clear();
            boxes.addAll(rects);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (boxes) {
            if (imageWidth <= 0 || imageHeight <= 0) {
                return;
            }
            float scaleX = getWidth() / (float) imageWidth;
            float scaleY = getHeight() / (float) imageHeight;
            for (Rect box : boxes) {
                canvas.drawRect(box.left * scaleX, box.top * scaleY, box.right * scaleX, box.bottom * scaleY, paint);
            }
        }
    }
}
