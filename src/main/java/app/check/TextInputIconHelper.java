/*
 * Helpers for the CheckableImageButton icons of a TextInputLayout: tinting, scale-type lookup and
 * accessibility flags. Both tint methods resolve a stateful tint list against the layout's
 * drawable state followed by the icon's own state. The color found is applied as a fixed
 * single-color tint on a mutated drawable.
 */
package app.check;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import app.window.ViewCompatHelper;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;
import java.util.WeakHashMap;

public abstract class TextInputIconHelper {
    public static void applyIconTint(TextInputLayout layout, CheckableImageButton iconView, ColorStateList iconTintList, PorterDuff.Mode iconTintMode) {
        Drawable iconDrawable = iconView.getDrawable();
        if (iconDrawable != null) {
            // mutate stops the tint from reaching other drawables that share this one's state.
            iconDrawable = iconDrawable.mutate();
            if (iconTintList != null && iconTintList.isStateful()) {
                int[] layoutDrawableState = layout.getDrawableState();
                int[] iconDrawableState = iconView.getDrawableState();
                // The merged state holds the layout states, then the icon states. With 2 and 1
                // entries the array has length 3, and the icon state sits at index 2.
                int[] mergedState = Arrays.copyOf(layoutDrawableState, layoutDrawableState.length + iconDrawableState.length);
                System.arraycopy(iconDrawableState, 0, mergedState, layoutDrawableState.length, iconDrawableState.length);
                // A stateful list is reduced to the color for the merged state, using the default
                // when nothing matches. A null or non-stateful list is set as it is.
                int tintColor = iconTintList.getColorForState(mergedState, iconTintList.getDefaultColor());
                DrawableCompat.setTintList(iconDrawable, ColorStateList.valueOf(tintColor));
            } else {
                DrawableCompat.setTintList(iconDrawable, iconTintList);
            }
            if (iconTintMode != null) {
                DrawableCompat.setTintMode(iconDrawable, iconTintMode);
            }
        }
        // The image is set again only when mutate returned a new instance, since the same instance
        // is already shown.
        if (iconView.getDrawable() != iconDrawable) {
            iconView.setImageDrawable(iconDrawable);
        }
    }

    /**
     * Ordinals 0 to 6 map in order to FIT_XY, FIT_START, FIT_CENTER, FIT_END, CENTER, CENTER_CROP
     * and CENTER_INSIDE. Any other value, such as -1 or 7, falls back to CENTER.
     */
    public static ImageView.ScaleType toScaleType(int scaleTypeOrdinal) {
        switch (scaleTypeOrdinal) {
            case 0:
                return ImageView.ScaleType.FIT_XY;
            case 1:
                return ImageView.ScaleType.FIT_START;
            case 2:
                return ImageView.ScaleType.FIT_CENTER;
            case 3:
                return ImageView.ScaleType.FIT_END;
            case 4:
            default:
                return ImageView.ScaleType.CENTER;
            case 5:
                return ImageView.ScaleType.CENTER_CROP;
            case 6:
                return ImageView.ScaleType.CENTER_INSIDE;
        }
    }

    /**
     * Unlike applyIconTint, this sets no tint mode. It does nothing unless a drawable exists and
     * the tint list is stateful, and in that case it always sets the image again.
     */
    public static void applyIconTintStateful(TextInputLayout layout, CheckableImageButton iconView, ColorStateList iconTintList) {
        Drawable iconDrawable = iconView.getDrawable();
        if (iconView.getDrawable() != null && iconTintList != null && iconTintList.isStateful()) {
            int[] layoutDrawableState = layout.getDrawableState();
            int[] iconDrawableState = iconView.getDrawableState();
            int[] mergedState = Arrays.copyOf(layoutDrawableState, layoutDrawableState.length + iconDrawableState.length);
            System.arraycopy(iconDrawableState, 0, mergedState, layoutDrawableState.length, iconDrawableState.length);
            int newColor = iconTintList.getColorForState(mergedState, iconTintList.getDefaultColor());
            Drawable mutableDrawable = iconDrawable.mutate();
            DrawableCompat.setTintList(mutableDrawable, ColorStateList.valueOf(newColor));
            iconView.setImageDrawable(mutableDrawable);
        }
    }

    public static void updateIconAccessibility(CheckableImageButton iconView, View.OnLongClickListener onLongClickListener ) {
        // Reading the static field makes sure the helper class is initialized.
        WeakHashMap viewMap = ViewCompatHelper.viewMap;
        boolean hasOnClickListeners = iconView.hasOnClickListeners();
        boolean hasLongClickListener = onLongClickListener != null;
        boolean keepAccessibilityFocus = hasOnClickListeners || hasLongClickListener;
        // Focus follows either listener, while click and press follow only click listeners.
        iconView.setFocusable(keepAccessibilityFocus);
        iconView.setClickable(hasOnClickListeners);
        iconView.setPressable(hasOnClickListeners);
        iconView.setLongClickable(hasLongClickListener);
        // Importance 1 marks the icon as important for accessibility and 2 marks it as not
        // important, so an icon with no listener is left out.
        iconView.setImportantForAccessibility(keepAccessibilityFocus ? 1 : 2);
    }

}
