package app.analytics;

import android.content.Context;

/** What a part of the analytics core reaches through its core. */
public interface ComponentContext {
    Context getContext();

    AppConfig getConfig();

    AnalyticsLogger getPrimary();

    SecondaryLogger getSecondary();

    Settings getSettings();
}
