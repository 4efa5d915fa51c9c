/*
 * Square-tile variant of BaseSceneItem with no extra state or behavior. The type distinguishes it
 * for SquareSceneRenderer, declared as Renderer<SquareSceneItem>, which casts bound objects to
 * this class.
 */
package veldenia.ambi.ui.main.scenes.items;

import app.ui.listeners.GestureForwarder;

import app.recyclerview.SpacingItemDecoration;

import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.model.Edge;

public class SquareSceneItem extends BaseSceneItem {
    /**
     * A pure pass-through to the base constructor. Parameter order must match it exactly, since
     * several neighbouring arguments share the type int, boolean or Drawable, and a swap would
     * compile silently.
     */
    public SquareSceneItem(String title, BitmapDrawable image, ColorFilter imageFilter, int imagePadding, int fillColor, int strokeColor, int strokeWidth, String label, int labelColor, String duration, int durationColor, int durationBackgroundColor, boolean showDuration, Drawable deleteIcon, Edge deletePosition, boolean showDelete, View.OnClickListener deleteListener, Drawable indicatorIcon, ColorFilter indicatorColor, int indicatorBackgroundColor, boolean showIndicator, String countText, int countTextColor, Drawable countBackground, Edge countPosition, boolean showCount, GestureForwarder gestureListener, View.OnDragListener dragListener, SpacingItemDecoration padding) {
        super(title, image, imageFilter, imagePadding, fillColor, strokeColor, strokeWidth, label, labelColor, duration, durationColor, durationBackgroundColor, showDuration, deleteIcon, deletePosition, showDelete, deleteListener, indicatorIcon, indicatorColor, indicatorBackgroundColor, showIndicator, countText, countTextColor, countBackground, countPosition, showCount, gestureListener, dragListener, padding);
    }
}
