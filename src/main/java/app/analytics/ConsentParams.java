package app.analytics;

/**
 * One consent setting: its name in the app's manifest meta-data and the value it has when the
 * app sets none.
 */
public final class ConsentParams {
    public final String name;
    public final boolean defaultValue;

    public ConsentParams(String name, boolean defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }
}
