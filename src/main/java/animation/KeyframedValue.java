package animation;

import java.util.List;

/**
 * A value given as a list of keyframes: static when it cannot change over time.
 */
public interface KeyframedValue {
    boolean isStatic();

    List getKeyframes();
}
