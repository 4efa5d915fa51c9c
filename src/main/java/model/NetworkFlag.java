package model;

/**
 * An on/off state of a network that pages ask for (its capabilities, options and roles), read as
 * a field or through isEnabled() and isActive().
 */
public final class NetworkFlag {
    /** Nothing sets this yet. */
    public boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActive() {
        return enabled;
    }
}
