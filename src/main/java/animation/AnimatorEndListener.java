package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.view.AnimationTrigger;

/**
 * Animator listener that acts when an animation has run to its end or was cancelled. Kind 2: a
 * nearby device cell's status text has finished blinking, and the cell's own pending highlight
 * may start. Kind 5: a header button's icon stopped, and goes back to its first frame, drawn with
 * the colour filter now set.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final Object target;
    public final int kind;

    public AnimatorEndListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (this.kind) {
            case 2:
                ((AnimationTrigger) this.target).startPendingAnimation();
                return;
            case 5:
                ((veldenia.ambi.core.view.HeaderIconButtonView) this.target).icon.setProgress(0f);
                return;
            default:
                throw new IllegalStateException("no end action of kind " + this.kind);
        }
    }
}
