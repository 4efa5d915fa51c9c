package app.ui.dialog;


import app.bluetooth.gatt.DeviceAction;
import app.ui.ButtonSlot;

import app.window.ViewCompatHelper;

import app.theme.ThemeValidator;

import app.shape.FixedCornerSize;
import app.shape.ShapeModelBuilder;
import app.shape.ShapedBackground;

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

import app.attrs.AttributeResolver;

import app.overlay.ThemeOverlay;

import app.ui.listeners.DialogClickHandler;

import app.ui2.AlertDialogParams;
import app.ui2.SimpleAlertDialog;

import app.compat.ColorResolver;

import app.context.ThemedContext;

import java.util.WeakHashMap;

/**
 * Builds alert dialogs with a themed, inset, shaped background. The background is built once in
 * the constructor, and every dialog from create() uses that same drawable and insets.
 */
public final class ShapedDialogBuilder extends ButtonSlot {
    // AlertDialog builder with a themed, shaped and inset background

    public final ShapedBackground backgroundDrawable;
    public final Rect insets;

    public ShapedDialogBuilder(Context context) {

        // The context is wrapped before anything else, so the params context, and every theme
        // lookup below, sees the dialog overlay.
        super(createThemedContext(context), 2131886382);

        // default style attribute and style of the dialog
        int rn = 2130968620;
        // These must match the style attribute and style passed to ThemeOverlay.wrap in
        // createThemedContext.
        int sn = 2131886400;

        // create background (fill and insets)
        {
            // get dialog insets from theme
            Context iContext = ((AlertDialogParams) params).context;
            Resources.Theme theme = iContext.getTheme();
            int[] DialogStyle = app.ui.styleables.StyleableIds.badgeAttrs;
            int[] strings = new int[] {};
            ThemeValidator.checkTheme(iContext, null, rn, sn);
            ThemeValidator.checkStyledAttributes(iContext, null, DialogStyle, rn, sn, strings);
            TypedArray a = iContext.obtainStyledAttributes(null, DialogStyle, rn, sn);
            // Each margin falls back to a dimension resource when the style leaves it unset. The
            // indexes 0 to 4 are positions in DialogStyle, so reordering that array changes which
            // margin each line reads.
            int marginStart = a.getDimensionPixelSize(2, iContext.getResources().getDimensionPixelSize(2131165814));
            int marginTop = a.getDimensionPixelSize(3, iContext.getResources().getDimensionPixelSize(2131165815));
            int marginEnd = a.getDimensionPixelSize(1, iContext.getResources().getDimensionPixelSize(2131165813));
            int marginBottom = a.getDimensionPixelSize(0, iContext.getResources().getDimensionPixelSize(2131165812));
            a.recycle();
            int layoutDirection = iContext.getResources().getConfiguration().getLayoutDirection();
            // In RTL the start side is on the right, so start and end are swapped and the Rect
            // gets physical sides. For example, start 24 and end 16 give left 16 and right 24.
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                // flip marginStart / marginEnd
                int temp = marginStart;
                marginStart = marginEnd;
                marginEnd = temp;
            }

            // set dialog insets from theme
            insets = new Rect(marginStart, marginTop, marginEnd, marginBottom);

            // determine theme colors with overlay
            TypedValue tv = AttributeResolver.resolveOrThrow(2130968865, iContext,
                    ShapedDialogBuilder.class.getCanonicalName());
            int backgroundColor;
            // The attribute may hold a color resource reference or an inline color. A resourceId
            // of 0 means the value is in data.
            if (tv.resourceId != 0) {
                backgroundColor = ColorResolver.getColor(iContext, tv.resourceId);
            } else {
                backgroundColor = tv.data;
            }
            TypedArray a2 = iContext.obtainStyledAttributes(null, DialogStyle, rn, sn);
            // A color set in the dialog style at index 4 overrides the theme color.
            backgroundColor = a2.getColor(4, backgroundColor);
            a2.recycle();

            // create the shaped background
            ShapedBackground background =
                    new ShapedBackground(iContext, null,
                            rn, sn);
            background.initElevationOverlay(iContext);
            background.setFillColor(ColorStateList.valueOf(backgroundColor));
            // dialogCornerRadius exists only from API 28. Below that, the default shape is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TypedValue cornerSize = new TypedValue(); // corner radius from the dialog theme
                theme.resolveAttribute(
                        android.R.attr.dialogCornerRadius, cornerSize, true);

                float cornerRadius = cornerSize.getDimension(
                        ((AlertDialogParams) params).context.getResources().getDisplayMetrics());
                // An unresolved attribute or a non-dimension type leaves the shape unchanged. A
                // negative radius is ignored too.
                if (cornerSize.type == TypedValue.TYPE_DIMENSION && cornerRadius >= 0) {
                    ShapeModelBuilder sbb = background.state.shapeModel.toBuilder();
                    sbb.topLeftCorner = new FixedCornerSize(cornerRadius);
                    sbb.topRightCorner = new FixedCornerSize(cornerRadius);
                    sbb.bottomRightCorner = new FixedCornerSize(cornerRadius);
                    sbb.bottomLeftCorner = new FixedCornerSize(cornerRadius);
                    background.setShapeAppearanceModel(sbb.build());
                }
            }
            backgroundDrawable = background;
        }
    }

    // wraps the context in the dialog theme overlay, and in the theme given by attribute 2130969340 if it is set
    private static Context createThemedContext(Context context) {
        // A null or zero result wraps only in the overlay, with no extra theme.
        TypedValue value = AttributeResolver.resolve(context, 2130969340);
        int themeId = value == null ? 0 : value.data;
        Context overlayContext = ThemeOverlay.wrap(context, null, 2130968620, 2131886400);
        return themeId != 0 ? new ThemedContext(overlayContext, themeId) : overlayContext;
    }

    @Override
    public final SimpleAlertDialog create() {
        // setup dialog and background
        SimpleAlertDialog dialog =
                super.create();
        Window window = dialog.getWindow();

        View dialogRoot = window.getDecorView();

        ShapedBackground background = backgroundDrawable;
        // The decor view's elevation is copied so the elevation overlay tint matches the window.
        if (background instanceof ShapedBackground) {
            WeakHashMap tags = ViewCompatHelper.viewMap;
            float elevation = DeviceAction.getElevation(dialogRoot);
            background.setElevation(elevation);
        }

        // apply insets to background
        window.setBackgroundDrawable(new InsetDrawable(backgroundDrawable,
                insets.left, insets.top,
                insets.right, insets.bottom));

        // change outside touch behaviour
        dialogRoot.setOnTouchListener(new DialogTouchListener(dialog, insets));

        return dialog;
    }

    /**
     * This shares the negative slot with setCancelButton, so the last call wins.
     */
    public final void setSecondaryButton(int text, DialogInterface.OnClickListener listener) { // setNegativeButton
        ((AlertDialogParams) params).negativeButtonText =
                ((AlertDialogParams) params).context.getText(text);
        ((AlertDialogParams) params).negativeButtonListener = listener;
    }

    /**
     * The button text is a fixed string resource. This replaces any earlier negative button.
     */
    public final void setCancelButton(DialogClickHandler listener) {
        int string = 2131820638;
        ((AlertDialogParams) params).negativeButtonText =
                ((AlertDialogParams) params).context.getText(string);
        ((AlertDialogParams) params).negativeButtonListener = listener;
    }
    public final void setPositiveButton(int text, DialogInterface.OnClickListener listener) { // setPositiveButton
        ((AlertDialogParams) params).positiveButtonText =
                ((AlertDialogParams) params).context.getText(text);
        ((AlertDialogParams) params).positiveButtonListener = listener;
    }

    /**
     * The text is resolved at once through the themed params context.
     */
    public final void setDialogTitle(int titleId) {
        ((AlertDialogParams) params).title =
                ((AlertDialogParams) params).context.getText(titleId);
    }
}
