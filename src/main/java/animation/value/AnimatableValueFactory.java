/*
 * Wraps one keyframe list and a kind number as an animatable value, and createAnimation turns that
 * list into the library animation class the kind selects. The list sits in the data field
 * inherited from NotificationStyle, and the inherited notification calls apply and getTemplateName
 * both throw.
 */
package animation.value;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ColorKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.GradientColorKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.IntegerKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.PointKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ScaleKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ShapeKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.TextKeyframeAnimation;
import com.airbnb.lottie.model.animatable.AnimatableValue;

import app.notification.style.NotificationStyle;
import builder.NotificationBuilderHolder;

import java.util.List;

public final class AnimatableValueFactory extends NotificationStyle implements AnimatableValue {
    /**
     * Chooses the animation class in createAnimation; -1, 6 or any other value outside 0 to 5
     * gives a text animation and raises no error.
     */
    public final int kind2;

    public AnimatableValueFactory(int kind, List list) {
        // The first argument is 2 for every instance, whatever its kind; createAnimation later
        // reads data back as a raw List, so the list given here has to suit the class that its
        // kind selects.
        super(2, list);
        this.kind2 = kind;
    }

    /**
     * Kinds 0 and 2 give scalar animations (integer, gradient colour), 1, 3 and 4 vector ones
     * (point, shape, scale), 5 a colour one; any other kind gives a text animation.
     */
    @Override
    public final BaseKeyframeAnimation createAnimation() {
        switch (kind2) {
            case 0:
                return new IntegerKeyframeAnimation((List)data);
            case 1:
                return new PointKeyframeAnimation((List)data);
            case 2:
                return new GradientColorKeyframeAnimation((List)data);
            case 3:
                return new ShapeKeyframeAnimation((List)data);
            case 4:
                return new ScaleKeyframeAnimation((List)data);
            case 5:
                return new ColorKeyframeAnimation((List)data);
            default:
                return new TextKeyframeAnimation((List)data);
        }
    }

    // A keyframe list plays no notification role.
    @Override
    public final void apply(NotificationBuilderHolder holder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getTemplateName() {
        throw new UnsupportedOperationException();
    }
}
