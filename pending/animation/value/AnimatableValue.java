package animation.value;

import animation.keyframe.KeyframeAnimation;

import java.util.List;

/**
 * Source of an animated property: static check, animation builder and raw keyframes.
 */
public interface AnimatableValue {
    boolean isStatic();

    KeyframeAnimation createAnimation();

    List getKeyframes();
}
