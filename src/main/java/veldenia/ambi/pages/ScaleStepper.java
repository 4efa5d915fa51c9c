/*
 * Runnable that takes one repeat step on a FixtureControlView. Its first run only marks itself
 * done and re-posts itself to the UI thread; the second run applies a step of baseScale times 1.4,
 * capped at a twelfth of the maximum level.
 */
package veldenia.ambi.pages;

import android.view.View;

public final class ScaleStepper
    implements Runnable
{

    public final float baseScale;
    public final View view;
    public final FixtureControlView target;
    public boolean done;

    public ScaleStepper(FixtureControlView target, View view, float baseScale)
    {
        this.target = target;
        this.view = view;
        this.baseScale = baseScale;
    }

    @Override
    public final void run()
    {
        if (!done)
        {
            done = true;
            target.casa.runOnUiThread(this);
            return;
        } else
        {
            float delta = 1.4F;
            // E.g. a baseScale of 10 and a maximum level of 255 give min(14, 21.25) = 14.
            float limit = target.getMaxLevel() / 12F;
            target.repeatStep(view, Math.min(baseScale * delta, limit));

            return;
        }
    }
}
