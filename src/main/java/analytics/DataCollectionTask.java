package analytics;

import app.analytics.DataCollectionSettings;

/** A change of the data collection default, run on the core; finish applies the state it left. */
public final class DataCollectionTask {
    public final AnalyticsCore core;

    public DataCollectionTask(AnalyticsCore core) {
        this.core = core;
    }

    /** Reports the collection state the change left, to the core's log. */
    public void finish() {
        DataCollectionSettings.ensureInitialized(this.core.logger);
        this.core.logger.infoLog.log(this.core.isDataCollectionEnabled(), "Updating data collection state. Enabled");
    }
}
