package app.analytics;

/** The analytics configuration; its consent settings come from the manifest (ConsentChecker). */
public final class AppConfig extends ConsentChecker {
    public AppConfig(DataCollectionSettings owner) {
        super(owner);
    }
}
