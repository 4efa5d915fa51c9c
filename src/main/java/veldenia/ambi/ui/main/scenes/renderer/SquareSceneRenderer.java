/*
 * Inflates the square scene tile and copies a SquareSceneItem's display values onto it. It follows
 * the round renderer except for how stroke and fill are drawn. A border ShapeableImageView takes
 * the stroke width and color, and a separate fill image's drawable takes the fill color. bind
 * reads the binding stored by createView, so createView must run first.
 */
package veldenia.ambi.ui.main.scenes.renderer;

import android.content.res.ColorStateList;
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
import veldenia.ambi.core.view.SquareSceneView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.scenes.items.SquareSceneItem;

import com.google.android.material.imageview.ShapeableImageView;

import app.core.DelegatingHolder;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class SquareSceneRenderer extends Renderer<SquareSceneItem> {
    /**
     * Null until createView runs. bind reads contentView for the tile's parts and rootView for the
     * touch delegate.
     */
    public DelegatingHolder binding;

    @Override
    public final void bind(ViewHolder viewHolder, Object object) {
        SquareSceneItem item = (SquareSceneItem) object;

        ((SquareSceneView) binding.contentView).setImage(item.image);
        ((SquareSceneView) binding.contentView).setImageColor(item.imageFilter);
        ((SquareSceneView) binding.contentView).setImagePadding(item.imagePadding);
        // The stroke goes to the border view rather than to a drawable. ColorStateList.valueOf
        // applies the single strokeColor to every view state, so the border does not change on
        // press or focus.
        SquareSceneView squareView = (SquareSceneView) binding.contentView;
        ((ShapeableImageView) squareView.views.border).setStrokeWidth(item.strokeWidth);
        ((ShapeableImageView) squareView.views.border).setStrokeColor(ColorStateList.valueOf(item.strokeColor));
        // The fill color is applied only when the fill image's drawable is a GradientDrawable.
        // mutate() keeps the change from reaching other tiles that share the same drawable state.
        Drawable fillDrawable = ((ShapeableImageView) squareView.views.fill).getDrawable();
        if (fillDrawable instanceof GradientDrawable) {
            ((GradientDrawable) fillDrawable.mutate()).setColor(item.fillColor);
        }

        ((SquareSceneView) binding.contentView).setLabel(item.label);
        ((SquareSceneView) binding.contentView).setLabelColor(item.labelColor);

        ((SquareSceneView) binding.contentView).setDuration(item.duration);
        ((SquareSceneView) binding.contentView).setDurationColor(item.durationColor);
        ((SquareSceneView) binding.contentView).setDurationBackgroundColor(item.durationBackgroundColor);
        ((TextView) ((SquareSceneView) binding.contentView).views.duration).setVisibility(item.showDuration ? View.VISIBLE : View.GONE);

        ((SquareSceneView) binding.contentView).setCountText(item.countText);
        ((SquareSceneView) binding.contentView).setCountTextColor(item.countTextColor);
        ((SquareSceneView) binding.contentView).setCountBackground(item.countBackground);
        ((SquareSceneView) binding.contentView).setCountPosition(item.countPosition);
        ((TextView) ((SquareSceneView) binding.contentView).views.count).setVisibility(item.showCount ? View.VISIBLE : View.GONE);

        ((SquareSceneView) binding.contentView).setDeleteIcon(item.deleteIcon);
        ((SquareSceneView) binding.contentView).setDeletePosition(item.deletePosition);
        ((ImageView) ((SquareSceneView) binding.contentView).views.delete).setVisibility(item.showDelete ? View.VISIBLE : View.GONE);

        // Both the flag and a non-null listener are required. Otherwise the listener and the
        // root's touch delegate are cleared, so a recycled tile drops the previous item's handler.
        if (item.showDelete && item.deleteListener != null) {
            ((SquareSceneView) binding.contentView).setDeleteListener(item.deleteListener);

            // Make the delete icon easily clickable (on SquareSceneView level)
            SquareSceneView sceneView = (SquareSceneView) binding.rootView;
            View deleteView = (ImageView) ((SquareSceneView) binding.contentView).views.delete;

            // Runs after the pending layout pass, so the icon's bounds are measured. The check
            // skips setup if the icon is no longer visible when the posted task runs.
            sceneView.post(() -> {
                if (deleteView.getVisibility() != View.VISIBLE) {
                    return;
                }
                Rect bounds = new Rect();
                deleteView.getDrawingRect(bounds);
                // Converts the icon's local rect into the root's coordinates. For example, local
                // bounds (0, 0)-(24, 24) at an offset of (80, 4) become (80, 4)-(104, 28).
                sceneView.offsetDescendantRectToMyCoords(deleteView, bounds);
                // The delegate forwards touches inside bounds to the icon. A view holds one
                // delegate, so each bind replaces the earlier one.
                sceneView.setTouchDelegate(new TouchDelegate(bounds, deleteView));
            });
        } else {
            ((SquareSceneView) binding.contentView).setDeleteListener(null);
            ((SquareSceneView) binding.rootView).setTouchDelegate(null);
        }

        ((SquareSceneView) binding.contentView).setIndicatorIcon(item.indicatorIcon);
        ((SquareSceneView) binding.contentView).setIndicatorColor(item.indicatorColor);
        ((SquareSceneView) binding.contentView).setIndicatorBackgroundColor(item.indicatorBackgroundColor);
        ((ImageView) ((SquareSceneView) binding.contentView).views.indicator).setVisibility(item.showIndicator ? View.VISIBLE : View.GONE);

        ((SquareSceneView) binding.contentView).setPadding(item.padding.spacing,
                item.padding.spacing,
                item.padding.spacing,
                item.padding.spacing
        );

        ((SquareSceneView) binding.contentView).setGestureListener(item.gestureListener);
        ((SquareSceneView) binding.contentView).setOnDragListener(item.dragListener);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.item_scene_square, viewGroup, false);
        // The inflated root is cast to SquareSceneView next, so the layout's root element must be
        // of that type.
        if (view == null) {
            throw new NullPointerException("rootView");
        } else {
            SquareSceneView rootView = (SquareSceneView) view;
            // Each call replaces binding, which the next bind then reads.
            binding = new DelegatingHolder(rootView, 10, rootView);
            return rootView;
        }
    }
}
