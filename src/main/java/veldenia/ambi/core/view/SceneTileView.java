package veldenia.ambi.core.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.model.Edge;
import app.ui.listeners.GestureForwarder;

import veldenia.ambi.R;

/**
 * One scene tile: image, label, duration, count badge, delete icon and indicator, laid out by the
 * content layout a subclass names. RoundSceneView and SquareSceneView differ only in that layout.
 */
public abstract class SceneTileView extends FrameLayout {

    /** The children of the tile's content layout. border and fill exist only in square tiles. */
    public static final class Views {
        public ConstraintLayout root;
        public View image;
        public View border;
        public View fill;
        public View label;
        public View duration;
        public View count;
        public View delete;
        public View indicator;
    }

    public final Views views;

    protected SceneTileView(Context context, AttributeSet attrs, int contentLayout) {
        super(context, attrs);
        View content = LayoutInflater.from(context).inflate(contentLayout, this, false);
        addView(content);
        Views views = new Views();
        views.root = (ConstraintLayout) content;
        views.image = required(content, R.id.scene_tile_image);
        views.border = content.findViewById(R.id.scene_tile_border);
        views.fill = content.findViewById(R.id.scene_tile_fill);
        views.label = required(content, R.id.scene_tile_label);
        views.duration = required(content, R.id.scene_tile_duration);
        views.count = required(content, R.id.scene_tile_count);
        views.delete = required(content, R.id.scene_tile_delete);
        // Beside its image, the delete button's word would cover the count badge in the other corner.
        ((ActionImageView) views.delete).setWordBelow(true);
        views.indicator = required(content, R.id.scene_tile_indicator);
        this.views = views;
    }

    private static View required(View content, int id) {
        View view = content.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(content.getResources().getResourceName(id)));
        }
        return view;
    }

    public void setImage(BitmapDrawable drawable) {
        ((ImageView) this.views.image).setImageDrawable(drawable);
    }

    public void setImageColor(ColorFilter colorFilter) {
        ((ImageView) this.views.image).setColorFilter(colorFilter);
    }

    public void setImagePadding(int size) {
        this.views.image.setPadding(size, size, size, size);
    }

    public void setLabel(String text) {
        ((TextView) this.views.label).setText(text);
    }

    public void setLabelColor(int color) {
        ((TextView) this.views.label).setTextColor(color);
    }

    public void setDuration(String text) {
        ((TextView) this.views.duration).setText(text);
    }

    public void setDurationColor(int color) {
        ((TextView) this.views.duration).setTextColor(color);
    }

    public void setDurationBackgroundColor(int color) {
        setBackgroundColorOf(this.views.duration, color);
    }

    public void setCountText(String text) {
        ((TextView) this.views.count).setText(text);
    }

    public void setCountTextColor(int color) {
        ((TextView) this.views.count).setTextColor(color);
    }

    public void setCountBackground(Drawable background) {
        this.views.count.setBackground(background);
    }

    public void setCountPosition(Edge edge) {
        applyPosition(this.views.count, edge);
    }

    public void setDeleteIcon(Drawable icon) {
        ((ImageView) this.views.delete).setImageDrawable(icon);
    }

    public void setDeletePosition(Edge edge) {
        applyPosition(this.views.delete, edge);
    }

    public void setDeleteListener(View.OnClickListener listener) {
        this.views.delete.setOnClickListener(listener);
        if (listener == null) {
            this.views.delete.setClickable(false);
        }
    }

    public void setIndicatorIcon(Drawable icon) {
        ((ImageView) this.views.indicator).setImageDrawable(icon);
    }

    public void setIndicatorColor(ColorFilter colorFilter) {
        ((ImageView) this.views.indicator).setColorFilter(colorFilter);
    }

    public void setIndicatorBackgroundColor(int color) {
        setBackgroundColorOf(this.views.indicator, color);
    }

    /**
     * Taps, double taps, long presses and scrolls on the tile go to listener, which reports them
     * with this tile as anchor; the finger's lifting goes on as a last scroll (ScrollTouchListener's
     * gesture layout mode). null removes the handling.
     */
    public void setGestureListener(GestureForwarder listener) {
        if (listener == null) {
            setOnTouchListener(null);
            return;
        }
        listener.anchorView = this;
        GestureDetector detector = new GestureDetector(getContext(), listener);
        detector.setIsLongpressEnabled(true);
        setOnTouchListener(new app.touch.ScrollTouchListener(this, listener, detector, 2));
    }

    private static void setBackgroundColorOf(View view, int color) {
        // A shaped background keeps its shape and only changes colour.
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(color);
        } else {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Anchors view to a corner or the bottom edge of the image. Tiles that hide the view (the icon
     * picker's) pass null and leave it where the layout puts it.
     */
    private void applyPosition(View view, Edge position) {
        if (position == null) {
            return;
        }
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this.views.root);
        int imageId = this.views.image.getId();
        int id = view.getId();
        switch (position) {
            case START:
                constraintSet.clear(id, ConstraintSet.BOTTOM);
                constraintSet.clear(id, ConstraintSet.END);
                constraintSet.connect(id, ConstraintSet.TOP, imageId, ConstraintSet.TOP);
                constraintSet.connect(id, ConstraintSet.START, imageId, ConstraintSet.START);
                break;
            case END:
                constraintSet.clear(id, ConstraintSet.BOTTOM);
                constraintSet.clear(id, ConstraintSet.START);
                constraintSet.connect(id, ConstraintSet.TOP, imageId, ConstraintSet.TOP);
                constraintSet.connect(id, ConstraintSet.END, imageId, ConstraintSet.END);
                break;
            case BOTTOM:
                constraintSet.clear(id, ConstraintSet.TOP);
                constraintSet.connect(id, ConstraintSet.BOTTOM, imageId, ConstraintSet.BOTTOM);
                constraintSet.connect(id, ConstraintSet.START, imageId, ConstraintSet.START);
                constraintSet.connect(id, ConstraintSet.END, imageId, ConstraintSet.END);
                break;
        }
        constraintSet.applyTo(this.views.root);
    }
}
