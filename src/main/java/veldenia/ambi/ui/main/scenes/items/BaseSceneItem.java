/*
 * Immutable description of one scene tile. It covers the image and its tint, fill and stroke,
 * label, duration badge, count badge, delete button, indicator, padding and input listeners, with
 * most visible parts paired with a show flag. The round and square subclasses pass every value
 * through unchanged, and their renderers copy the fields onto the tile's view. Equality covers the
 * displayed values but leaves out image, deleteIcon, indicatorIcon, the three listeners and
 * padding. The hash uses title only.
 */
package veldenia.ambi.ui.main.scenes.items;

import app.ui.listeners.GestureForwarder;

import app.recyclerview.SpacingItemDecoration;

import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Objects;

import app.model.Edge;

import app.check.ListItem;

public class BaseSceneItem extends ListItem {
    public final BitmapDrawable image;
    public final ColorFilter imageFilter;
    public final int imagePadding;
    public final int fillColor;
    public final int strokeColor;
    /**
     * The round renderer passes this to GradientDrawable.setStroke. The square renderer passes it
     * to the border's setStrokeWidth.
     */
    public final int strokeWidth;
    public final String label;
    public final int labelColor;
    public final String duration;
    public final int durationColor;
    public final int durationBackgroundColor;
    /**
     * showDuration, showDelete, showIndicator and showCount switch the matching child view between
     * VISIBLE and GONE. The content setters for each part run whatever the flag is.
     */
    public final boolean showDuration;
    public final Drawable deleteIcon;
    public final Edge deletePosition;
    public final boolean showDelete;
    /**
     * Installed only when showDelete is also true. Otherwise the renderers clear both the listener
     * and the parent's touch delegate.
     */
    public final View.OnClickListener deleteListener;
    public final Drawable indicatorIcon;
    public final ColorFilter indicatorColor;
    public final int indicatorBackgroundColor;
    public final boolean showIndicator;
    public final String countText;
    public final int countTextColor;
    public final Drawable countBackground;
    public final Edge countPosition;
    public final boolean showCount;
    public final View.OnDragListener dragListener;
    /**
     * Both renderers read padding.spacing for all four sides of the tile, so this must be non-null
     * when the item is bound.
     */
    public final SpacingItemDecoration padding;
    public final GestureForwarder gestureListener;
    public final String title;

    /**
     * Argument order differs from field declaration order. title comes first, and gestureListener
     * precedes dragListener and padding, so positional callers must follow this signature.
     */
    public BaseSceneItem(String title, BitmapDrawable image, ColorFilter imageFilter, int imagePadding, int fillColor, int strokeColor, int strokeWidth, String label, int labelColor, String duration, int durationColor, int durationBackgroundColor, boolean showDuration, Drawable deleteIcon, Edge deletePosition, boolean showDelete, View.OnClickListener deleteListener, Drawable indicatorIcon, ColorFilter indicatorColor, int indicatorBackgroundColor, boolean showIndicator, String countText, int countTextColor, Drawable countBackground, Edge countPosition, boolean showCount, GestureForwarder gestureListener, View.OnDragListener dragListener, SpacingItemDecoration padding) {
        this.title = title;
        this.image = image;
        this.imageFilter = imageFilter;
        this.imagePadding = imagePadding;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.label = label;
        this.labelColor = labelColor;
        this.duration = duration;
        this.durationColor = durationColor;
        this.durationBackgroundColor = durationBackgroundColor;
        this.showDuration = showDuration;
        this.deleteIcon = deleteIcon;
        this.deletePosition = deletePosition;
        this.showDelete = showDelete;
        this.deleteListener = deleteListener;
        this.indicatorIcon = indicatorIcon;
        this.indicatorColor = indicatorColor;
        this.indicatorBackgroundColor = indicatorBackgroundColor;
        this.showIndicator = showIndicator;
        this.countText = countText;
        this.countTextColor = countTextColor;
        this.countBackground = countBackground;
        this.countPosition = countPosition;
        this.showCount = showCount;
        this.gestureListener = gestureListener;
        this.dragListener = dragListener;
        this.padding = padding;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof BaseSceneItem) {
            // Primitive fields, deletePosition and countPosition compare with ==. Object values
            // use Objects.equals, so null on both sides counts as equal. imageFilter,
            // indicatorColor and countBackground compare through their own equals.
            return imagePadding == ((BaseSceneItem) other).imagePadding
                    && fillColor == ((BaseSceneItem) other).fillColor
                    && strokeColor == ((BaseSceneItem) other).strokeColor
                    && strokeWidth == ((BaseSceneItem) other).strokeWidth
                    && labelColor == ((BaseSceneItem) other).labelColor
                    && durationColor == ((BaseSceneItem) other).durationColor
                    && durationBackgroundColor == ((BaseSceneItem) other).durationBackgroundColor
                    && showDuration == ((BaseSceneItem) other).showDuration
                    && showDelete == ((BaseSceneItem) other).showDelete
                    && showIndicator == ((BaseSceneItem) other).showIndicator
                    && countTextColor == ((BaseSceneItem) other).countTextColor
                    && showCount == ((BaseSceneItem) other).showCount
                    && Objects.equals(title, ((BaseSceneItem) other).title)
                    && Objects.equals(imageFilter, ((BaseSceneItem) other).imageFilter)
                    && Objects.equals(label, ((BaseSceneItem) other).label)
                    && Objects.equals(duration, ((BaseSceneItem) other).duration)
                    && deletePosition == ((BaseSceneItem) other).deletePosition
                    && Objects.equals(indicatorColor, ((BaseSceneItem) other).indicatorColor)
                    && indicatorBackgroundColor == ((BaseSceneItem) other).indicatorBackgroundColor
                    && Objects.equals(countText, ((BaseSceneItem) other).countText)
                    && Objects.equals(countBackground, ((BaseSceneItem) other).countBackground)
                    && countPosition == ((BaseSceneItem) other).countPosition;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // A title-only hash stays consistent with equals because title is among the compared
        // fields. Tiles that share a title share a bucket.
        return Objects.hash(title);
    }
}
