package veldenia.ambi.core.view;

import app.core.DelegatingHolder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;


public class VerticalControlView extends FrameLayout {

    public final DelegatingHolder binding;

    /** Creates a new instance; parameters passed from {@link View#View(Context, AttributeSet)}. */
    public VerticalControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(2131493141, this, false);
        addView(view);
        int i = 2131297854;
        // This child is only checked for presence and is not kept in the binding.
        if (ViewBindings.findChildViewById(view, 2131297854) != null) {
            final ConstraintLayout root = (ConstraintLayout) view;
            i = 2131297860;
            View inner = ViewBindings.findChildViewById(view, 2131297860);
            if (inner != null) {
                // The value 13 is passed through as given. setLevel reads only the inner view.
                this.binding = new DelegatingHolder(inner, 13, root);
                return;
            }
        }
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * The inner view's layout params must be ConstraintLayout's, or the cast throws; the level is its
     * percent height. Setting the params again
     * requests a new layout, so the level change takes effect.
     */
    public void setLevel(float level) {
        ConstraintLayout.LayoutParams innerPercent = (ConstraintLayout.LayoutParams) ((View) binding.contentView).getLayoutParams();
        innerPercent.matchConstraintPercentHeight = level;
        ((View) binding.contentView).setLayoutParams(innerPercent);
    }
}
