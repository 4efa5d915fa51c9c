/*
 * Holds named API features with their versions, each also wrapped in a one-element array for calls
 * that take a feature list.
 */
package app.ipc;

import com.google.android.gms.common.Feature;

public abstract class TelemetryFeatures {
    public static final Feature telemetryFeature = new Feature("CLIENT_TELEMETRY", 1L);
    public static final Feature[] telemetryFeatures = {telemetryFeature};
    public static final Feature moduleInstallFeature = new Feature("moduleinstall", 7L);
    public static final Feature[] moduleInstallFeatures = {moduleInstallFeature};
}
