package app.components;

import com.google.firebase.components.ComponentContainer;

/**
 * Builds a component from the container, the way a Firebase ComponentFactory does.
 */
public interface Tracker {
    Object runTraced(ComponentContainer in);
}
