package registry;

import com.google.firebase.components.ComponentContainer;

/** Makes one service from the components the container already holds. */
public interface Tracker {
    Object createService(ComponentContainer container);
}
