package animation.value;

import animation.keyframe.ColorKeyframeAnimation;
import animation.keyframe.KeyframeAnimation;
import animation.keyframe.ScalarKeyframeAnimation;
import animation.keyframe.VectorKeyframeAnimation;

import app.notification.style.NotificationStyle;

import java.util.List;

/**
 * Keyframe list holder whose kind2 picks the animation class.
 */
public final class AnimatableValueFactory extends NotificationStyle {
    public final int kind2;

    public AnimatableValueFactory(int kind, List list) {
        super(2, list);
        this.kind2 = kind;
    }

    /**
     * Kinds 0 and 2 give scalar animations, 1, 3 and 4 vector ones, 5 a colour one; any other kind
     * gives a scalar animation with mode 2.
     */
    @Override
    public final KeyframeAnimation createAnimation() {
        switch (kind2) {
            case 0:
                return new ScalarKeyframeAnimation(0, (List)data);
            case 1:
                return new VectorKeyframeAnimation(0, (List)data);
            case 2:
                return new ScalarKeyframeAnimation(1, (List)data);
            case 3:
                return new VectorKeyframeAnimation(1, (List)data);
            case 4:
                return new VectorKeyframeAnimation(2, (List)data);
            case 5:
                return new ColorKeyframeAnimation((List)data);
            default:
                return new ScalarKeyframeAnimation(2, (List)data);
        }
    }
}
