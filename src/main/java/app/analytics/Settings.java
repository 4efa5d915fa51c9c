package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/** The analytics core's stored settings. */
public final class Settings extends AnalyticsComponent {
    public final SharedPreferences prefs;

    public Settings(DataCollectionSettings owner) {
        super(owner);
        this.prefs = owner.context.getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
    }
}
