/*
 * Progress bar that takes its level as a fraction and can recolor its progress layer.
 */
package veldenia.ambi.core.view;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class HorizontalControlView extends ProgressBar {
    public HorizontalControlView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * mutate keeps other bars that share the drawable unchanged; LightingColorFilter(0, color)
     * zeroes layer 1's pixels, then adds color.
     */
    public void setColor(int color) {
        ((LayerDrawable) getProgressDrawable().mutate()).getDrawable(1).setColorFilter(new LightingColorFilter(0, color));
    }

    public void setLevel(float level) {
        // A level of 0.5 becomes progress 50; setProgress is skipped when the value is unchanged.
        int iRound = Math.round(level * 100.0f);
        if (getProgress() != iRound) {
            setProgress(iRound);
        }
    }
}
