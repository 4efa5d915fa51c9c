package androidx.emoji2.text;

import android.content.Context;

import app.analytics.AnalyticsLogger;
import app.analytics.DataCollectionSettings;

/**
 * Helper of a background service or loader, holding its context a: the emoji font loader reads
 * the fonts through it; the analytics upload service (a context that is a DeviceActionListener)
 * finishes its wakeful intents through it and logs to the core's log, d().
 */
public final class m {
    public final Context a;

    public m(Context a) {
        this.a = a;
    }

    public AnalyticsLogger d() {
        AnalyticsLogger logger = DataCollectionSettings.getInstance(this.a).logger;
        DataCollectionSettings.ensureInitialized(logger);
        return logger;
    }
}
