/*
 * Declares the three calls the package's animatable values share: a static check, building the
 * animation and the raw keyframe list.
 */
package animation.value;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

import java.util.List;

public interface AnimatableValue extends com.airbnb.lottie.model.animatable.AnimatableValue {
    boolean isStatic();

    BaseKeyframeAnimation createAnimation();

    List getKeyframes();
}
