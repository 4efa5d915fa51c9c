package app.animation;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

import java.util.ArrayList;

/**
 * One spring-driven property animation, stepped frame by frame by SpringFrameCallback: value and
 * velocity move toward spring.finalPosition and each step is written to the target's property.
 */
public class DynamicAnimation {
    public final Object target;
    public final FloatPropertyCompat property;
    public final SpringForce spring;
    public float value;
    public float velocity;
    /** Float.MAX_VALUE while no new final position waits for the next frame. */
    public float pendingTarget = Float.MAX_VALUE;
    /** 0 before the first frame. */
    public long lastUpdateTime;
    /** Set to end at the final position on the next frame. */
    public boolean startPending;
    public boolean active;
    public boolean started;
    /** Each is told, at the end, whether it was cancelled and the final value and velocity. */
    public final ArrayList endListeners = new ArrayList();

    public interface OnAnimationEndListener {
        void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity);
    }

    public DynamicAnimation(Object target, FloatPropertyCompat property, SpringForce spring) {
        this.target = target;
        this.property = property;
        this.spring = spring;
        this.value = property.getValue(target);
    }

    public void applyValue(float value) {
        property.setValue(target, value);
    }
}
