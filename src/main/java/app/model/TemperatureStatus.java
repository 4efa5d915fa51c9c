/*
 * Normal, was-overheated and is-overheated states; VALUES caches the lookup array.
 */
package app.model;

public enum TemperatureStatus {
    TemperatureStatusNormal,
    TemperatureStatusWasOverheated,
    TemperatureStatusIsOverheated;

    public static final TemperatureStatus[] VALUES = values();

    TemperatureStatus() {
    }
}
