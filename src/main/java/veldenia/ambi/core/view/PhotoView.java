package veldenia.ambi.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicInteger;

import app.log.Side;
import app.touch.CircleStrokeView;
import app.touch.ScrollTouchListener;

import gesture.GestureCallbackAdapter;

import veldenia.ambi.R;

/**
 * A room photo with an overlay of control shapes and one corner button. Shapes are placed by their
 * relative position: positionX and positionY (0 to 1) give the shape's centre over the photo.
 */
public class PhotoView extends FrameLayout {

    /** Ids for the shapes of the photo being bound; the renderer restarts it at 0 per photo. */
    public static final AtomicInteger nextShapeId = new AtomicInteger();

    /** The children of the photo layout. */
    public static final class Views {
        public View image;
        public View overlay;
        public View button;
    }

    public final Views binding;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View content = LayoutInflater.from(context).inflate(R.layout.shell_photo_view, this, false);
        addView(content);
        Views views = new Views();
        views.image = content.findViewById(R.id.photo_view_image);
        views.overlay = content.findViewById(R.id.photo_view_overlay);
        views.button = content.findViewById(R.id.photo_view_button);
        if (views.image == null || views.overlay == null || views.button == null) {
            throw new NullPointerException("Missing required view in photo layout");
        }
        this.binding = views;
    }

    public void setImage(Bitmap bitmap) {
        ((ImageView) this.binding.image).setImageBitmap(bitmap);
    }

    public void setButtonVisibility(boolean visible) {
        this.binding.button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Puts the button in the top left or top right corner. */
    public void setButtonAlignment(Side side) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.binding.button.getLayoutParams();
        params.gravity = Gravity.TOP | (side == Side.RIGHT ? Gravity.END : Gravity.START);
        this.binding.button.setLayoutParams(params);
    }

    public void setButtonListener(View.OnClickListener listener) {
        this.binding.button.setOnClickListener(listener);
    }

    /**
     * Taps, long presses and scrolls on the photo go to listener with the photo's image view, two
     * levels below this view as the gallery's shared-element transition expects; null removes them.
     */
    public void setGestureListener(GestureCallbackAdapter listener) {
        if (listener == null) {
            this.binding.image.setOnTouchListener(null);
            return;
        }
        listener.targetView = this.binding.image;
        GestureDetector detector = new GestureDetector(getContext(), listener);
        detector.setIsLongpressEnabled(listener.longPressCallback != null);
        this.binding.image.setOnTouchListener(new ScrollTouchListener(this, listener, detector, 1));
    }

    /** A new shape view for the overlay, numbered from nextShapeId. */
    public CircleStrokeView createShapeView() {
        CircleStrokeView shape = new CircleStrokeView(getContext(), null);
        shape.setId(nextShapeId.incrementAndGet());
        return shape;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        FrameLayout overlay = (FrameLayout) this.binding.overlay;
        int width = overlay.getWidth();
        int height = overlay.getHeight();
        for (int i = 0; i < overlay.getChildCount(); i++) {
            View child = overlay.getChildAt(i);
            if (child instanceof CircleStrokeView) {
                CircleStrokeView shape = (CircleStrokeView) child;
                shape.setTranslationX(shape.getPositionX() * width - shape.getMeasuredWidth() / 2f);
                shape.setTranslationY(shape.getPositionY() * height - shape.getMeasuredHeight() / 2f);
            }
        }
    }
}
