package transition;

import android.graphics.RectF;

import app.dispatch2.GattUpdate;

/** Fits the start and end bounds of a container transform into each other along one axis. */
public interface Evaluator {
    GattUpdate evaluate(float progress, float scaleStartFraction, float scaleEndFraction, float startWidth, float startHeight, float endWidth, float endHeight);

    boolean shouldMaskStart(GattUpdate fit);

    void applyMask(RectF maskBounds, float maskMultiplier, GattUpdate fit);
}
