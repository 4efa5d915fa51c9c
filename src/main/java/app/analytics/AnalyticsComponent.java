package app.analytics;

/**
 * A part of the analytics core that must be set up before use: the core checks it through
 * DataCollectionSettings.ensureInitialized before handing it out.
 */
public abstract class AnalyticsComponent {
    public final DataCollectionSettings owner;
    private boolean initialized;

    protected AnalyticsComponent(DataCollectionSettings owner) {
        this.owner = owner;
    }

    public final boolean isInitialized() {
        return this.initialized;
    }

    /** Marks the component ready; a second call is a fault of the caller. */
    public final void initialize() {
        if (this.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        this.initialized = true;
    }
}
