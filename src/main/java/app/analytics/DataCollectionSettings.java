package app.analytics;

import android.content.Context;

import app.platform.PlatformInfo;

/**
 * The analytics core of one process: its context and the components it is made of, each set up
 * when the core is created.
 */
public final class DataCollectionSettings {
    private static DataCollectionSettings instance;

    public final Context context;
    public final AnalyticsLogger logger;
    public final AppConfig config;
    public final ConsentChecker consentChecker;
    public final SecondaryLogger secondaryLogger;
    public final Settings settings;
    public final PlatformInfo platformInfo;
    public final SiteGroup siteGroup;
    public final CellAction gate;
    public final EventSink eventSink;

    public DataCollectionSettings(Context context) {
        this.context = context;
        this.logger = new AnalyticsLogger(this);
        this.logger.initialize();
        this.config = new AppConfig(this);
        this.config.initialize();
        this.consentChecker = this.config;
        this.secondaryLogger = new SecondaryLogger(this);
        this.secondaryLogger.initialize();
        this.settings = new Settings(this);
        this.settings.initialize();
        this.platformInfo = PlatformInfo.INSTANCE;
        this.siteGroup = new SiteGroup(this);
        this.siteGroup.initialize();
        this.gate = new CellAction(this);
        this.gate.initialize();
        this.eventSink = new EventSink(this);
        this.eventSink.initialize();
    }

    public static synchronized DataCollectionSettings getInstance(Context context) {
        if (instance == null) {
            instance = new DataCollectionSettings(context.getApplicationContext());
        }
        return instance;
    }

    /** Throws unless the component exists and has been set up. */
    public static void ensureInitialized(AnalyticsComponent component) {
        ensureCreated(component);
        if (!component.isInitialized()) {
            throw new IllegalStateException("Component not initialized: " + component.getClass());
        }
    }

    public static void ensureLogger(AnalyticsComponent component) {
        ensureInitialized(component);
    }

    /** Throws when the component has not been created. */
    public static void ensureCreated(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public static void ensureNonNull(Object component) {
        ensureCreated(component);
    }
}
