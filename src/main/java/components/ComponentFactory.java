package components;

import com.google.firebase.components.ComponentContainer;

/** Builds one component from the components the builder already holds. */
public interface ComponentFactory {
    Object createComponent(ComponentContainer container);
}
