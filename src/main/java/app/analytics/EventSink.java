package app.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Logs the core's own events through the app's analytics. */
public final class EventSink extends AnalyticsComponent {
    public EventSink(DataCollectionSettings owner) {
        super(owner);
    }

    public void logEvent(String origin, String name, Bundle params) {
        Bundle event = new Bundle(params);
        event.putString("_o", origin);
        FirebaseAnalytics.getInstance(this.owner.context).logEvent(name, event);
    }
}
