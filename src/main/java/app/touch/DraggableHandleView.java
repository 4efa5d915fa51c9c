/*
 * Abstract frame that inflates a handle layout, shows a bitmap made by the subclass in the handle
 * image, and overlays a 32 dp transparent ring as a movable marker. Subclasses supply that bitmap
 * and the touch listener placed on the holder's root view. Their listener can call onDrag to turn
 * finger coordinates into marker positions, and clampToView keeps a position inside a view's
 * bounds.
 */
package app.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.core.DelegatingHolder;
import veldenia.ambi.R;
import veldenia.ambi.util.UiUtils;
import app.check.ViewFinder;

public abstract class DraggableHandleView extends FrameLayout {
    /**
     * Despite the names, x and y hold the offset from the finger to the marker, captured on each
     * down event, not a position.
     */
    public float x;
    public float y;
    public final DelegatingHolder handleHolder;
    public final ImageView handleView;

    public DraggableHandleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.x = 0.0f;
        this.y = 0.0f;
        View inflate = LayoutInflater.from(context).inflate(2131492905, this, false);
        addView(inflate);
        ImageView imageView = (ImageView) ViewFinder.findOptionalViewById(inflate, R.id.handle);
        if (imageView != null) {
            this.handleHolder = new DelegatingHolder(imageView, 10, (FrameLayout) inflate);
            // createBitmap here and createTouchListener below both run inside this constructor,
            // before any subclass field initialisers, so their implementations must not depend on
            // subclass fields.
            imageView.setImageBitmap(createBitmap(context));
            int size = UiUtils.dpToPx(context, 32.0f);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(0);
            gradientDrawable.setColor(Color.TRANSPARENT);
            gradientDrawable.setSize(size, size);
            gradientDrawable.setCornerRadius(size / 2.0f);
            // Ring stroke is one 24th of the ring size: 32 dp at 3x density is 96 px, giving a 4
            // px ring.
            gradientDrawable.setStroke(size / 24, context.getResources().getColor(2131100540, null));
            ImageView imageView2 = new ImageView(context);
            this.handleView = imageView2;
            imageView2.setId(R.id.magnifierView);
            imageView2.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
            imageView2.setBackground(gradientDrawable);
            FrameLayout frameLayout = (FrameLayout) this.handleHolder.rootView;
            frameLayout.addView(imageView2, size, size);
            ((FrameLayout) this.handleHolder.rootView).bringChildToFront(imageView2);
            ((FrameLayout) this.handleHolder.rootView).setOnTouchListener(createTouchListener());
            return;
        }
        // Reached only when the inflated layout has no handle image; the message names the missing
        // id resource.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(R.id.handle)));
    }

    // Scales a relative point to the view's size if asked, then keeps it inside the view.
    public static void clampToView(View view, PointF pointF, boolean relative) {
        // With width 200, a relative x of 0.25 becomes 50; in both modes an x of -10 or 250 then
        // clamps to 0 or 200.
        if (relative) {
            pointF.x *= view.getWidth();
            pointF.y *= view.getHeight();
        }
        pointF.x = Math.min(Math.max(0.0f, pointF.x), view.getWidth());
        pointF.y = Math.min(Math.max(0.0f, pointF.y), view.getHeight());
    }

    public abstract Bitmap createBitmap(Context context);

    public abstract View.OnTouchListener createTouchListener();

    public final PointF onDrag(float f, float f2, int i) {
        // Down blocks parent interception and stores the offset; up and cancel hand interception
        // back; other actions keep the stored offset.
        if (i != 0) {
            if (i == 1 || i == 3) {
                requestDisallowInterceptTouchEvent(false);
            }
        } else {
            requestDisallowInterceptTouchEvent(true);
            this.x = this.handleView.getX() - f;
            this.y = this.handleView.getY() - f2;
        }
        // Adding the offset keeps the marker where it sat relative to the finger: marker at 40,
        // down at 50, move to 70 returns 60.
        return new PointF(f + this.x, f2 + this.y);
    }
}
