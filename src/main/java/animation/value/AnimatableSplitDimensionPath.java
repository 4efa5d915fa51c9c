/*
 * Animates a point as two separate float channels, x and y. The pair counts as static only when
 * both channels are static. createAnimation builds each channel's float animation and joins them
 * in a SplitDimensionPathKeyframeAnimation. There is no combined keyframe list, so getKeyframes
 * always throws.
 */
package animation.value;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.SplitDimensionPathKeyframeAnimation;

import java.util.List;

public final class AnimatableSplitDimensionPath implements AnimatableValue {
    public final SingleValueFactory xValue;
    public final SingleValueFactory yValue;

    public AnimatableSplitDimensionPath(SingleValueFactory singleValueFactory, SingleValueFactory singleValueFactory2) {
        xValue = singleValueFactory;
        yValue = singleValueFactory2;
    }

    @Override
    public final boolean isStatic() {
        return xValue.isStatic() && yValue.isStatic();
    }

    @Override
    public final BaseKeyframeAnimation createAnimation() {
        return new SplitDimensionPathKeyframeAnimation(xValue.createAnimation(), yValue.createAnimation());
    }

    @Override
    public final List getKeyframes() {
        throw new UnsupportedOperationException("Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
    }
}
