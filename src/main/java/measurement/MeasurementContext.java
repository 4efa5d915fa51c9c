package measurement;

import android.content.Context;

/** What the upload store and service share: the app context and the configuration. */
public final class MeasurementContext {
    public final Context app;
    public final MeasurementConfig config;

    public MeasurementContext(Context app, MeasurementConfig config) {
        this.app = app;
        this.config = config;
    }
}
