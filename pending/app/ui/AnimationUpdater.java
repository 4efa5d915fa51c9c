/*
 * Applies each frame of a ValueAnimator to one target object, with the kind passed to the
 * constructor choosing what the frame changes. Each branch casts the target to a different type,
 * so the kind and target must match or the first frame throws ClassCastException. Kinds 0, 1, 3
 * and 5 read a Float animated value and kind 2 reads an Integer, so they need a float or int
 * animator. Kind 4 and the default branch read the animated fraction, so they work with any
 * animator.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import app.widget.AlphaTarget;
import app.widget.FractionTarget;
import app.progress.FractionHolder;
import app.shape.SlideCallback;

public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Any kind other than 0 to 5 falls to the default branch, which expects a FractionTarget.
     */
    public final int kind;

    public final Object target;

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animatedValue;
        switch (this.kind) {
            case 0:
                animatedValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.target;
                SlideCallback slideCallback = bottomSheetBehavior.i;
                if (slideCallback != null) {
                    slideCallback.setProgress(animatedValue);
                }
                return;
            case 1:
                animatedValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                TextView textView = (TextView) this.target;
                textView.setScaleX(animatedValue);
                textView.setScaleY(animatedValue);
                return;
            case 2:
                // Scrolls the tab strip horizontally to the animated pixel offset and keeps the
                // vertical scroll at 0.
                Integer num = (Integer) valueAnimator.getAnimatedValue();
                ((TabLayout) this.target).scrollTo(num.intValue(), 0);
                return;
            case 3:
                ((TextInputLayout) this.target).K0.k((Float) valueAnimator.getAnimatedValue());
                return;
            case 4:
                animatedValue = valueAnimator.getAnimatedFraction();
                FractionHolder fractionHolder = (FractionHolder) this.target;
                // setFraction runs only when the fraction differs from the stored one, so frames
                // that repeat a fraction trigger nothing.
                if (fractionHolder.fraction != animatedValue) {
                    fractionHolder.setFraction(animatedValue);
                    return;
                }
                return;
            case 5:
                animatedValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                AlphaTarget alphaTarget = (AlphaTarget) this.target;
                // Maps a 0..1 value to the 0..255 alpha range; the cast truncates, so 0.5f gives
                // 127.5, then 127, and both layers get the same alpha.
                int i = (int) (animatedValue * 255.0f);
                alphaTarget.firstLayer.setAlpha(i);
                alphaTarget.secondLayer.setAlpha(i);
                // Both layers change before a single invalidate, so the host view redraws once per
                // frame.
                alphaTarget.hostView.invalidate();
                return;
            default:
                // Only stores the fraction here; no redraw or callback is requested from this
                // branch.
                float animatedFraction = valueAnimator.getAnimatedFraction();
                FractionTarget fractionTarget = (FractionTarget) this.target;
                fractionTarget.fraction = animatedFraction;
                return;
        }
    }

    public AnimationUpdater(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }
}
