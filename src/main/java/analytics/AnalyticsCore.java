package analytics;

import app.analytics.AnalyticsComponent;
import app.analytics.AnalyticsLogger;
import app.analytics.ConsentParams;
import app.analytics.DataCollectionSettings;

/**
 * Whether the analytics core collects data: off when the app's manifest deactivates it, else as
 * the manifest says, else the default the app set (defaultDataCollection), else on.
 */
public final class AnalyticsCore {
    private static final ConsentParams DEACTIVATED = new ConsentParams("firebase_analytics_collection_deactivated", false);

    public final DataCollectionSettings settings;
    public final AnalyticsLogger logger;
    public Boolean defaultDataCollection;

    public AnalyticsCore(DataCollectionSettings settings) {
        this.settings = settings;
        this.logger = settings.logger;
    }

    public boolean isDataCollectionEnabled() {
        if (this.settings.config.isConsentGranted(null, DEACTIVATED)) {
            return false;
        }
        boolean fallback = this.defaultDataCollection == null || this.defaultDataCollection;
        return this.settings.config.isConsentGranted(null, new ConsentParams("firebase_analytics_collection_enabled", fallback));
    }

    /** Throws unless the component exists and has been set up. */
    public static void checkInitialized(AnalyticsComponent component) {
        DataCollectionSettings.ensureInitialized(component);
    }
}
