/*
 * Builds a compound view from an inflated constraint layout holding a delete icon, a list, a label
 * and a rounded image, and throws NullPointerException naming the first of these four views the
 * layout does not contain. The list is backed by a RendererAdapter whose registry holds only
 * ChildUnitRenderer. Every other method reads the child views from the views bundle that the
 * constructor fills. When a gesture listener is set, one touch listener handles touches on both
 * the rounded image and the list.
 */
package veldenia.ambi.core.view;

import veldenia.ambi.R;
import app.actions.FloatBuilder;

import app.actions.MappingFunction;

import app.constants.StyleableAttributes;

import app.touch.ScrollTouchListener;

import app.recyclerview.RendererAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import veldenia.ambi.pages.MultiHolder;
import veldenia.ambi.ui.main.devices.renderer.ChildUnitRenderer;

import swipe.TaggedWrapper;

import app.log.LayoutRefresher;

import app.model.Edge;

import app.check.ViewFinder;

import gesture.DragListenerHolder;

import java.util.Optional;

import androidx.constraintlayout.widget.ConstraintSet;

public class GroupView extends FrameLayout {
    public static final int NONE = 0;
    /**
     * Adapter of the list in views.second, created once in the constructor and attached to the
     * RecyclerView there.
     */
    public final RendererAdapter adapter;
    /**
     * Holds the inflated root and its four children: first is the delete ImageView, second the
     * RecyclerView, third the FontFitTextView label and fourth the RoundedImageView.
     */
    public final FloatBuilder views;

    public GroupView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        context.obtainStyledAttributes(attributeSet, R.styleable.GroupView, 0, 0).recycle();
        View viewInflate = LayoutInflater.from(context).inflate(2131492966, this, false);
        addView(viewInflate);
        // Holds the id being looked up, so the exception at the end names the first view not
        // found; each lookup that succeeds moves it on to the next id.
        int missingId = 2131296809;
        ImageView imageView = (ImageView) ViewFinder.findView(viewInflate, 2131296809);
        if (imageView != null) {
            missingId = 2131296811;
            RecyclerView recyclerView = (RecyclerView) ViewFinder.findView(viewInflate, 2131296811);
            if (recyclerView != null) {
                missingId = 2131296813;
                FontFitTextView fontFitTextView = (FontFitTextView) ViewFinder.findView(viewInflate, 2131296813);
                if (fontFitTextView != null) {
                    missingId = 2131297783;
                    RoundedImageView roundedImageView = (RoundedImageView) ViewFinder.findView(viewInflate, 2131297783);
                    if (roundedImageView != null) {
                        // The root is cast to ConstraintLayout, so the layout's top element must
                        // be one; setDeletePosition relies on this when it clones and applies
                        // constraints.
                        this.views = new FloatBuilder((ConstraintLayout) viewInflate, imageView, recyclerView, fontFitTextView, roundedImageView, 3);
                        TaggedWrapper taggedWrapper = new TaggedWrapper(9);
                        taggedWrapper.registerRenderer(ChildUnitRenderer.class);
                        MultiHolder renderers = taggedWrapper.createRendererRegistry();
                        this.adapter = new RendererAdapter(renderers);
                        // Runs only when the RecyclerView already has a layout manager; the
                        // constructor sets none, so one can come only from the inflated layout.
                        Optional.ofNullable(((RecyclerView) this.views.second).getLayoutManager()).map(new MappingFunction(9)).ifPresent(new LayoutRefresher(1));
                        ((RecyclerView) this.views.second).setAdapter(this.adapter);
                        ((RecyclerView) this.views.second).setItemAnimator(null);
                        return;
                    }
                }
            }
        }
        // Reached when any lookup returns null; getResourceName turns the stored id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(missingId)));
    }

    public void setDeleteIcon(Drawable drawable) {
        ((ImageView) this.views.first).setImageDrawable(drawable);
    }

    public void setDeleteListener(View.OnClickListener onClickListener) {
        ((ImageView) this.views.first).setOnClickListener(onClickListener);
    }

    /**
     * Places the delete icon at the top start corner of the rounded image for Edge.START, and at
     * its top end corner for any other value, null included. The opposite horizontal side is
     * cleared first, because an icon tied to both start and end would be centred between them. For
     * example, after START the icon's top and start (ConstraintSet sides 3 and 6) align with the
     * image's top and start, and its end side (7) is left unconstrained.
     */
    public void setDeletePosition(Edge edge) {
        ImageView imageView = (ImageView) this.views.first;
        ConstraintSet constraints = new ConstraintSet();
        // Cloning copies every current constraint of the root, so applying the set changes only
        // the icon sides touched here.
        constraints.clone((ConstraintLayout) this.views.root);
        if (edge == Edge.START) {
            constraints.clear(imageView.getId(), 7);
            constraints.connect(imageView.getId(), 3, ((RoundedImageView) this.views.fourth).getId(), 3);
            constraints.connect(imageView.getId(), 6, ((RoundedImageView) this.views.fourth).getId(), 6);
        } else {
            constraints.clear(imageView.getId(), 6);
            constraints.connect(imageView.getId(), 3, ((RoundedImageView) this.views.fourth).getId(), 3);
            constraints.connect(imageView.getId(), 7, ((RoundedImageView) this.views.fourth).getId(), 7);
        }
        constraints.applyTo((ConstraintLayout) this.views.root);
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public void setGestureListener(DragListenerHolder dragListenerHolder) {
        if (dragListenerHolder != null) {
            GestureDetector gestureDetector = new GestureDetector(getContext(), dragListenerHolder);
            // Throws NullPointerException when the holder's controller is null, before any
            // listener is attached.
            dragListenerHolder.controller.getClass();
            gestureDetector.setIsLongpressEnabled(true);
            ScrollTouchListener scrollTouchListener = new ScrollTouchListener(this, dragListenerHolder, gestureDetector, 0);
            ((RoundedImageView) this.views.fourth).setOnTouchListener(scrollTouchListener);
            // Either way, the holder ends up pointing at this group.
            if (dragListenerHolder.view != this) {
                dragListenerHolder.view = this;
            }
            ((RecyclerView) this.views.second).setOnTouchListener(scrollTouchListener);
            return;
        }
        ((RoundedImageView) this.views.fourth).setOnTouchListener(null);
        ((RecyclerView) this.views.second).setOnTouchListener(null);
    }

    public void setLabel(String str) {
        ((FontFitTextView) this.views.third).setText(str);
    }

    public void setLabelAlpha(float alpha) {
        ((FontFitTextView) this.views.third).setAlpha(alpha);
    }

    public void setLabelTextColor(int color) {
        ((FontFitTextView) this.views.third).setTextColor(color);
    }
}
