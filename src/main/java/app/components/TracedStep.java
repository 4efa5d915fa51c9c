package app.components;

/**
 * A component whose factory is run inside a named trace section.
 */
public final class TracedStep {
    public final String name;
    public final Tracker factory;

    public TracedStep(String name, Tracker factory) {
        this.name = name;
        this.factory = factory;
    }
}
