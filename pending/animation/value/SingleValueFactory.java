package animation.value;

import animation.keyframe.PathKeyframeAnimation;

import app.notification.style.NotificationStyle;

import java.util.List;

public final class SingleValueFactory extends NotificationStyle {
    public SingleValueFactory(int i, Object obj) {
        super(i, obj);
    }

    /**
     * Always builds a path animation over the keyframe list in data.
     */
    @Override
    public final PathKeyframeAnimation createAnimation() {
        return new PathKeyframeAnimation((List)data);
    }
}
