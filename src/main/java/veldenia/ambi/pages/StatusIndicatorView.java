/*
 * Draws a status icon and text over a rounded background, with a circular progress indicator in
 * the same layout. The constructor reads the icon and text from styled XML attributes, inflates
 * and binds the child layout, and then applies both values. onMeasure rebuilds the background so
 * that its corner radius is half the measured height.
 */
package veldenia.ambi.pages;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.check.ViewFinder;
import common.StatusIndicatorBinding;
import res.Styleables;

import veldenia.ambi.util.UiUtils;

import com.google.android.material.progressindicator.CircularProgressIndicator;

public class StatusIndicatorView extends FrameLayout {
    public final StatusIndicatorBinding binding;

    /**
     * Attribute index 0 gives the drawable and index 1 the string, and either is null when absent.
     * Both are read before the TypedArray is recycled and applied only after the binding has been
     * built.
     */
    public StatusIndicatorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, Styleables.STATUS_INDICATOR_VIEW, 0, 0);
        Drawable drawable = obtainStyledAttributes.getDrawable(0);
        String string = obtainStyledAttributes.getString(1);
        obtainStyledAttributes.recycle();
        LayoutInflater from = LayoutInflater.from(context);
        // Holds the id reported if binding fails. It starts at the progress indicator id and moves
        // to the icon id, then the label id, as each earlier lookup succeeds, so the exception
        // names the first missing view.
        int i4 = 2131297030;
        View inflate = from.inflate(2131493113, this, false);
        addView(inflate);
        ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
        CircularProgressIndicator circularProgressIndicator = (CircularProgressIndicator) ViewFinder.findChildById(inflate, 2131297030);
        if (circularProgressIndicator != null) {
            ImageView imageView = (ImageView) ViewFinder.findChildById(inflate, 2131297655);
            if (imageView != null) {
                TextView textView = (TextView) ViewFinder.findChildById(inflate, 2131297656);
                if (textView != null) {
                    this.binding = new StatusIndicatorBinding(constraintLayout, circularProgressIndicator, imageView, textView);
                    setStatusIcon(drawable);
                    setStatusText(string);
                    return;
                }
                i4 = 2131297656;
            } else {
                i4 = 2131297655;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i4)));
    }

    /**
     * Shape 0 is a rectangle. With the radius at half the height, for example height 48 and radius
     * 24, the short ends become full semicircles.
     */
    private void setBackground(int i4) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setColor(UiUtils.resolveColor(getContext(), 2131099817));
        gradientDrawable.setCornerRadius(i4);
        ((ConstraintLayout) this.binding.root).setBackground(gradientDrawable);
    }

    public String getStatusText() {
        return ((TextView) this.binding.label).getText().toString();
    }

    /**
     * The background is rebuilt on every measure pass because its radius depends on the measured
     * height.
     */
    @Override
    public final void onMeasure(int i4, int i6) {
        super.onMeasure(i4, i6);
        setBackground(getMeasuredHeight() / 2);
    }

    /**
     * The drawable is always tinted with the shared ICON_FILTER after it is set.
     */
    public void setStatusIcon(Drawable drawable) {
        ((ImageView) this.binding.icon).setImageDrawable(drawable);
        ((ImageView) this.binding.icon).setColorFilter(UiUtils.ICON_FILTER);
    }

    public void setStatusText(String str) {
        ((TextView) this.binding.label).setText(str);
    }
}
