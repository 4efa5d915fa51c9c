/*
 * Builds a toolbar by inflating a layout into this frame, checking that it holds two linear rows,
 * and painting its root with a colour read from the view's styled attributes. Buttons are added at
 * run time: icon buttons go into the primary row, each with a left margin, and text buttons into
 * the secondary row, each with a right margin. clearButtons empties both rows. The constructor
 * must finish before any other method runs, because each one casts the holder's rows to
 * LinearLayout.
 */
package veldenia.ambi.core.view;

import veldenia.ambi.R;
import app.constants.StyleableAttributes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import veldenia.ambi.util.UiUtils;

import app.core.DelegatingHolder;

public class ToolbarView extends FrameLayout {
    /**
     * This is 16 dp converted to pixels for the screen density and truncated by the int cast. For
     * example, density 1.5 gives 24 px and density 2.0 gives 32 px.
     */
    public final int margin;
    public final DelegatingHolder binding;

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ToolbarView, 0, 0);
        // Reads index 0 of the styleable array and falls back to 0 when the attribute is absent.
        @ColorInt int color = ta.getColor(0, 0);
        // The colour is read before recycling because the TypedArray must not be touched after it
        // is recycled.
        ta.recycle();
        margin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        // attachToRoot is false, so the view is added explicitly on the next line.
        View view = LayoutInflater.from(context).inflate(2131493127, this, false);
        addView(view);
        // i tracks the id being checked, so the exception below names the first child that was not
        // found.
        int i = 2131297021;
        LinearLayout primary = ViewBindings.findChildViewById(view, 2131297021);
        if (primary != null) {
            i = 2131297369;
            LinearLayout secondary = ViewBindings.findChildViewById(view, 2131297369);
            if (secondary != null) {
                // The cast assumes the inflated root is a ConstraintLayout and throws
                // ClassCastException otherwise.
                ConstraintLayout root = (ConstraintLayout) view;
                this.binding = new DelegatingHolder(root, primary, secondary, 12);
                root.setBackgroundColor(color);
                // This is the only path that assigns the final binding; every other path ends in
                // the throw below.
                return;
            }
        }
        // For example, if the primary row is found but the secondary is not, i already holds the
        // second id, and the message names it.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Each icon gets its own full-height container so the margin spaces the buttons apart. Gravity
     * 17 (CENTER) centres the icon inside it.
     * The word, in the text buttons' colour, follows the icon.
     */
    public final void addIconButton(Drawable icon, View.OnClickListener onClickListener, CharSequence word) {
        LinearLayout primary = (LinearLayout) binding.primary;
        ActionImageView imageView = new ActionImageView(getContext());
        imageView.setWord(word);
        imageView.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17));
        imageView.setImageDrawable(icon);
        imageView.setOnClickListener(onClickListener);

        // The wrapper fills the row's height so the margin spaces the buttons apart along the row.
        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = margin;
        container.setLayoutParams(layoutParams);
        container.addView(imageView);
        primary.addView(container);
    }

    /**
     * Adds a single-line, 18 sp label that ends in an ellipsis when it is too wide, wrapped in a
     * full-height container in the secondary row.
     */
    public final void addTextButton(View.OnClickListener onClickListener, String text) {
        LinearLayout secondary = (LinearLayout) binding.secondary;
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17));
        textView.setText(text);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18F);
        textView.setTextColor(UiUtils.textColor);
        textView.setOnClickListener(onClickListener);

        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A right margin, in contrast to the left margin on icon buttons, spaces text buttons from
        // the row's far edge and from each other.
        layoutParams.rightMargin = margin;
        container.setLayoutParams(layoutParams);
        container.addView(textView);
        secondary.addView(container);
    }

    /**
     * Only the added containers are removed; binding and both rows stay in place, so buttons can
     * be added again afterwards.
     */
    public final void clearButtons() {
        ((LinearLayout) binding.primary).removeAllViews();
        ((LinearLayout) binding.secondary).removeAllViews();
    }
}
