package app.analytics;

/** The consent settings the core reads. */
public final class ConsentDefaults {
    /** Whether ad personalisation signals (gbraid, gad_source) may go with a deferred deep link. */
    public static final ConsentParams DEFAULT_PARAMS = new ConsentParams("google_analytics_default_allow_ad_personalization_signals", true);

    private ConsentDefaults() {
    }
}
