/*
 * Builds an AlertDialog whose window background is a Material shape drawable filled with the
 * theme's surface color, rounded by the platform dialog corner radius and surrounded by
 * theme-given margins. The constructor wraps the context in the dialog theme overlay, reads
 * margins and fill color from the dialog style, and stores the drawable and insets in fields;
 * create() then matches the drawable's elevation to the window, wraps it in an InsetDrawable and
 * installs an outside-touch listener using the same insets.
 */
package app.ui.dialog;


import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.dialog.InsetDialogOnTouchListener;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import app.ui.listeners.DialogClickHandler;


public final class ShapedDialogBuilder extends AlertDialog.Builder {
    // AlertDialog builder with a themed, shaped and inset background

    public final MaterialShapeDrawable backgroundDrawable;
    /**
     * Margins around the visible surface in pixels, already swapped for right-to-left layouts;
     * create() uses them for both the InsetDrawable and the touch listener.
     */
    public final Rect insets;

    public ShapedDialogBuilder(Context context) {

        // The wrapping runs in a static method because no instance member can be used before the
        // super call; the second argument is the builder's own theme resource.
        super(createThemedContext(context), 2131886382);

        // default style attribute and style of the dialog
        int rn = 2130968620;
        int sn = 2131886400;

        // create background (fill and insets)
        {
            // get dialog insets from theme
            Context iContext = getContext();
            Resources.Theme theme = iContext.getTheme();
            // Read by index: 0 bottom, 1 end, 2 start, 3 top and 4 background color, each falling
            // back to a default when the style leaves it unset.
            int[] DialogStyle = app.ui.styleables.StyleableIds.badgeAttrs;
            int[] strings = new int[] {};
            // Checks that the theme is a compatible one before reading the dialog style.
            TypedArray a = ThemeEnforcement.obtainStyledAttributes(iContext, null, DialogStyle, rn, sn, strings);
            int marginStart = a.getDimensionPixelSize(2, iContext.getResources().getDimensionPixelSize(2131165814));
            int marginTop = a.getDimensionPixelSize(3, iContext.getResources().getDimensionPixelSize(2131165815));
            int marginEnd = a.getDimensionPixelSize(1, iContext.getResources().getDimensionPixelSize(2131165813));
            int marginBottom = a.getDimensionPixelSize(0, iContext.getResources().getDimensionPixelSize(2131165812));
            a.recycle();
            int layoutDirection = iContext.getResources().getConfiguration().getLayoutDirection();
            // Rect takes left before right, so under right-to-left the end margin becomes the left
            // inset: start 16 and end 24 give left 24, right 16.
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                // flip marginStart / marginEnd
                int temp = marginStart;
                marginStart = marginEnd;
                marginEnd = temp;
            }

            // set dialog insets from theme
            insets = new Rect(marginStart, marginTop, marginEnd, marginBottom);

            // determine theme colors with overlay
            TypedValue tv = MaterialAttributes.resolveTypedValueOrThrow(iContext, com.google.android.material.R.attr.colorSurface,
                    ShapedDialogBuilder.class.getCanonicalName());
            int backgroundColor;
            // A nonzero resourceId means the surface color is a color resource reference, resolved
            // through ContextCompat; otherwise data already holds the packed color.
            if (tv.resourceId != 0) {
                backgroundColor = ContextCompat.getColor(iContext, tv.resourceId);
            } else {
                backgroundColor = tv.data;
            }
            TypedArray a2 = iContext.obtainStyledAttributes(null, DialogStyle, rn, sn);
            // A color set in the dialog style overrides the surface color; an unset one keeps it.
            backgroundColor = a2.getColor(4, backgroundColor);
            a2.recycle();

            // create the shaped background
            MaterialShapeDrawable background =
                    new MaterialShapeDrawable(iContext, null,
                            rn, sn);
            // Enabling the overlay lets the elevation set in create() tint the fill under themes
            // that use elevation overlays.
            background.initializeElevationOverlay(iContext);
            background.setFillColor(ColorStateList.valueOf(backgroundColor));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TypedValue cornerSize = new TypedValue(); // corner radius from the dialog theme
                theme.resolveAttribute(
                        android.R.attr.dialogCornerRadius, cornerSize, true);

                float cornerRadius = cornerSize.getDimension(
                        getContext().getResources().getDisplayMetrics());
                // dialogCornerRadius exists only from API 28; the radius goes to all four corners
                // only when it resolved to a dimension of zero or more, otherwise the default
                // shape stays.
                if (cornerSize.type == TypedValue.TYPE_DIMENSION && cornerRadius >= 0) {
                    ShapeAppearanceModel.Builder sbb = background.getShapeAppearanceModel().toBuilder();
                    sbb.setTopLeftCornerSize(new AbsoluteCornerSize(cornerRadius));
                    sbb.setTopRightCornerSize(new AbsoluteCornerSize(cornerRadius));
                    sbb.setBottomRightCornerSize(new AbsoluteCornerSize(cornerRadius));
                    sbb.setBottomLeftCornerSize(new AbsoluteCornerSize(cornerRadius));
                    background.setShapeAppearanceModel(sbb.build());
                }
            }
            backgroundDrawable = background;
        }
    }

    // wraps the context in the dialog theme overlay, and in the theme given by attribute 2130969340 if it is set
    private static Context createThemedContext(Context context) {
        // resolve returns null when the theme lacks the attribute, giving themeId 0 and only the
        // overlay wrapper; otherwise that theme is layered over the overlay.
        TypedValue value = MaterialAttributes.resolve(context, 2130969340);
        int themeId = value == null ? 0 : value.data;
        Context overlayContext = MaterialThemeOverlay.wrap(context, null, 2130968620, 2131886400);
        return themeId != 0 ? new ContextThemeWrapper(overlayContext, themeId) : overlayContext;
    }

    @Override
    public final AlertDialog create() {
        // setup dialog and background
        AlertDialog dialog =
                super.create();
        Window window = dialog.getWindow();

        View dialogRoot = window.getDecorView();

        MaterialShapeDrawable background = backgroundDrawable;
        if (background instanceof MaterialShapeDrawable) {
            // The background takes the decor view's elevation so its shadow and overlay tint match
            // the window.
            float elevation = ViewCompat.getElevation(dialogRoot);
            background.setElevation(elevation);
        }

        // apply insets to background
        window.setBackgroundDrawable(new InsetDrawable(backgroundDrawable,
                insets.left, insets.top,
                insets.right, insets.bottom));

        // change outside touch behaviour
        dialogRoot.setOnTouchListener(new InsetDialogOnTouchListener(dialog, insets));

        // Returned unshown, with the inset background and a touch listener given the same insets,
        // so touches in the transparent margin can count as outside the dialog.
        return dialog;
    }

    /**
     * Returns nothing, unlike the builder setters, so it cannot be chained.
     */
    public final void setSecondaryButton(int text, DialogInterface.OnClickListener listener) { // setNegativeButton
        setNegativeButton(text, listener);
    }

    public final void setCancelButton(DialogClickHandler listener) {
        int string = 2131820638;
        setNegativeButton(string, listener);
    }
    /**
     * Narrows the return type so chained calls stay on ShapedDialogBuilder.
     */
    public final ShapedDialogBuilder setPositiveButton(int text, DialogInterface.OnClickListener listener) { // setPositiveButton
        super.setPositiveButton(text, listener);
        return this;
    }

    public final void setDialogTitle(int titleId) {
        setTitle(titleId);
    }
}
