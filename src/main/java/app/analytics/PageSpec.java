package app.analytics;

/** The deferred deep link request: the core it was sent for. */
public final class PageSpec {
    public final DataCollectionSettings settings;

    public PageSpec(DataCollectionSettings settings) {
        this.settings = settings;
    }
}
