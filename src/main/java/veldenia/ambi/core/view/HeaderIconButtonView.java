/*
 * Shows a title and a MaterialButton whose icon can be a looping Lottie animation loaded from a
 * raw resource. The constructor reads the title and the raw resource id from attributes, inflates
 * the layout and looks up the button and the title text, throwing NullPointerException that names
 * the first one not found. It sets the title and loads the icon only after the views holder is
 * bound, since both go through it. The icon is tinted through a value callback that covers every
 * layer of the animation.
 */
package veldenia.ambi.core.view;

import veldenia.ambi.R;
import app.actions.ActionDispatcher;

import animation.AnimatorEndListener;

import click.ViewClickListener;

import app.constants.StyleableAttributes;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import veldenia.ambi.pages.MultiHolder;
import veldenia.ambi.pages.CallbackAdapter2;

import com.google.android.material.button.MaterialButton;

import app.check.ViewFinder;

public class HeaderIconButtonView extends FrameLayout {
    /**
     * Tint list the button has right after inflation and icon loading.
     */
    public final ColorStateList backgroundTint;
    /**
     * Filter last passed to loadIcon; the constructor leaves it null.
     */
    public ColorFilter colorFilter;
    public LottieDrawable icon;
    public ColorFilter pressedFilter;
    public CallbackAdapter2 state;
    public final MultiHolder views;

    public HeaderIconButtonView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.HeaderIconButtonView, 0, 0);
        // Index 1 gives the title and index 0 the raw animation resource; a missing resource reads
        // as 0, so loadIcon builds no icon.
        String string = typedArrayObtainStyledAttributes.getString(1);
        int resourceId = typedArrayObtainStyledAttributes.getResourceId(0, 0);
        typedArrayObtainStyledAttributes.recycle();
        View viewInflate = LayoutInflater.from(context).inflate(2131493096, this, false);
        addView(viewInflate);
        int missingId = 2131297521;
        MaterialButton materialButton = (MaterialButton) ViewFinder.findView(viewInflate, 2131297521);
        if (materialButton != null) {
            missingId = 2131297526;
            UITextView uITextView = (UITextView) ViewFinder.findView(viewInflate, 2131297526);
            if (uITextView != null) {
                // views.primary is the button and views.secondary the title text.
                this.views = new MultiHolder(materialButton, 10, uITextView);
                setTitle(string);
                loadIcon(resourceId, null);
                this.backgroundTint = ((MaterialButton) this.views.primary).getBackgroundTintList();
                ((MaterialButton) this.views.primary).setOnClickListener(new ViewClickListener(1, this));
                return;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(missingId)));
    }

    /**
     * Stores the filter on every call, but creates the drawable only on the first call with a
     * non-zero id. Later calls keep the existing animation even when they pass another id. For
     * example, loadIcon(0, f) sets colorFilter to f and changes nothing else.
     */
    public final void loadIcon(int resourceId, SimpleColorFilter iconSpec) {
        this.colorFilter = iconSpec;
        if (this.icon == null && resourceId != 0) {
            LottieDrawable headerIconAnimator = new LottieDrawable();
            this.icon = headerIconAnimator;
            Context context = getContext();
            // Parses the composition synchronously on the calling thread; during construction that
            // is the thread inflating this view.
            headerIconAnimator.setComposition(LottieCompositionFactory.fromRawResSync(context, resourceId).getValue());
            LottieDrawable headerIconAnimator2 = this.icon;
            // The "**" key path matches every element of the composition, so the color callback
            // reaches all layers.
            KeyPath pathPattern = new KeyPath("**");
            ColorFilter colorFilter = LottieProperty.COLOR_FILTER;
            int actionType = 14;
            ActionDispatcher actionDispatcher = new ActionDispatcher(actionType, this);
            headerIconAnimator2.getClass();
            headerIconAnimator2.addValueCallback(pathPattern, colorFilter, (SimpleLottieValueCallback<ColorFilter>) actionDispatcher);
            // A repeat count of -1 makes the animation loop without end once started.
            this.icon.setRepeatCount(-1);
            LottieDrawable headerIconAnimator3 = this.icon;
            AnimatorEndListener animatorCallback = new AnimatorEndListener(this, 5);
            headerIconAnimator3.addAnimatorListener(animatorCallback);
            ((MaterialButton) this.views.primary).setIcon(this.icon);
        }
    }

    public void setTitle(String str) {
        ((UITextView) this.views.secondary).setText(str);
    }
}
