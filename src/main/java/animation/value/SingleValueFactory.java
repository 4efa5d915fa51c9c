package animation.value;

import com.airbnb.lottie.animation.keyframe.FloatKeyframeAnimation;

import app.notification.style.NotificationStyle;
import builder.NotificationBuilderHolder;

import java.util.List;

public final class SingleValueFactory extends NotificationStyle implements AnimatableValue {
    public SingleValueFactory(int i, Object obj) {
        super(i, obj);
    }

    /**
     * Always builds a float animation over the keyframe list in data.
     */
    @Override
    public final FloatKeyframeAnimation createAnimation() {
        return new FloatKeyframeAnimation((List)data);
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
