/*
 * Inflates the round scene tile and copies a RoundSceneItem's display values onto it. createView
 * casts the inflated root to RoundSceneView and wraps it in binding. bind then recolors the
 * image's background shape, sets each badge's content and visibility, and widens the delete
 * button's touch area once layout has run. It also applies padding and the gesture and drag
 * listeners. bind needs an earlier createView, because binding starts null.
 */
package veldenia.ambi.ui.main.scenes.renderer;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import veldenia.ambi.R;
import veldenia.ambi.core.view.RoundSceneView;
import veldenia.ambi.core.view.RoundedImageView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.scenes.items.RoundSceneItem;

import com.google.android.gms.internal.measurement.P1_2;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class RoundSceneRenderer extends Renderer<RoundSceneItem> {
    public P1_2 binding;

    @Override
    public final void bind(ViewHolder viewHolder, Object object) {
        RoundSceneItem item = (RoundSceneItem) object;

        ((RoundSceneView) binding.r).setImage(item.image);
        ((RoundSceneView) binding.r).setImageColor(item.imageFilter);
        ((RoundSceneView) binding.r).setImagePadding(item.imagePadding);

        // Only a GradientDrawable background is recolored. Any other background keeps its own fill
        // and stroke, and the item's fillColor, strokeColor and strokeWidth have no effect.
        Drawable backgroundDrawable = ((RoundedImageView) ((RoundSceneView) binding.r).views.image).getBackground();
        if (backgroundDrawable instanceof GradientDrawable) {
            // mutate() gives this view its own drawable state, so the new color and stroke do not
            // spread to other tiles inflated from the same resource.
            GradientDrawable gradientDrawable = (GradientDrawable) backgroundDrawable.mutate();
            gradientDrawable.setColor(item.fillColor);
            gradientDrawable.setStroke(item.strokeWidth, item.strokeColor);
        }

        ((RoundSceneView) binding.r).setLabel(item.label);
        ((RoundSceneView) binding.r).setLabelColor(item.labelColor);

        ((RoundSceneView) binding.r).setDuration(item.duration);
        ((RoundSceneView) binding.r).setDurationColor(item.durationColor);
        ((RoundSceneView) binding.r).setDurationBackgroundColor(item.durationBackgroundColor);
        ((TextView) ((RoundSceneView) binding.r).views.duration).setVisibility(item.showDuration ? View.VISIBLE : View.GONE);

        ((RoundSceneView) binding.r).setCountText(item.countText);
        ((RoundSceneView) binding.r).setCountTextColor(item.countTextColor);
        ((RoundSceneView) binding.r).setCountBackground(item.countBackground);
        ((RoundSceneView) binding.r).setCountPosition(item.countPosition);
        ((TextView) ((RoundSceneView) binding.r).views.count).setVisibility(item.showCount ? View.VISIBLE : View.GONE);

        ((RoundSceneView) binding.r).setDeleteIcon(item.deleteIcon);
        ((RoundSceneView) binding.r).setDeletePosition(item.deletePosition);
        ((ImageView) ((RoundSceneView) binding.r).views.delete).setVisibility(item.showDelete ? View.VISIBLE : View.GONE);

        // The listener and the enlarged touch area are set only when both conditions hold. A
        // visible delete icon with a null listener gets neither, and the prior delegate is
        // cleared.
        if (item.showDelete && item.deleteListener != null) {
            ((RoundSceneView) binding.r).setDeleteListener(item.deleteListener);

            // Make the delete icon easily clickable (on RoundSceneView level)
            RoundSceneView sceneView = (RoundSceneView) binding.q;
            View deleteView = (ImageView) ((RoundSceneView) binding.r).views.delete;

            // Posting defers the work to a later turn of the message queue, after the layout
            // requested by the changes above, when the icon has real bounds. The visibility check
            // skips setup if the icon has been hidden by then.
            sceneView.post(() -> {
                if (deleteView.getVisibility() != View.VISIBLE) {
                    return;
                }
                Rect bounds = new Rect();
                deleteView.getDrawingRect(bounds);
                // getDrawingRect gives bounds in the icon's own coordinates, and this shifts them
                // into the parent's coordinates, which TouchDelegate compares touches against. For
                // example, a 24x24 icon placed at (100, 8) yields the rect (100, 8)-(124, 32).
                sceneView.offsetDescendantRectToMyCoords(deleteView, bounds);
                sceneView.setTouchDelegate(new TouchDelegate(bounds, deleteView));
            });
        } else {
            ((RoundSceneView) binding.r).setDeleteListener(null);
            ((RoundSceneView) binding.q).setTouchDelegate(null);
        }

        ((RoundSceneView) binding.r).setIndicatorIcon(item.indicatorIcon);
        ((RoundSceneView) binding.r).setIndicatorColor(item.indicatorColor);
        ((RoundSceneView) binding.r).setIndicatorBackgroundColor(item.indicatorBackgroundColor);
        ((ImageView) ((RoundSceneView) binding.r).views.indicator).setVisibility(item.showIndicator ? View.VISIBLE : View.GONE);

        ((RoundSceneView) binding.r).setPadding(item.padding.spacing,
                item.padding.spacing,
                item.padding.spacing,
                item.padding.spacing
        );

        ((RoundSceneView) binding.r).setGestureListener(item.gestureListener);
        ((RoundSceneView) binding.r).setOnDragListener(item.dragListener);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.item_scene_round, viewGroup, false);
        // With attachToRoot false, inflate returns the layout root itself. The check fails fast
        // before the cast below.
        if (view == null) {
            throw new NullPointerException("rootView");
        } else {
            RoundSceneView rootView = (RoundSceneView) view;
            // Stores the wrapper that bind reads. Each createView call replaces it.
            binding = new P1_2(rootView, 11, rootView);
            return rootView;
        }
    }
}
