package settings;

import com.google.firebase.components.ComponentContainer;

/** Builds one component from the components the builder already holds. */
public interface BaseSettingsPage {
    Object create(ComponentContainer f);
}
