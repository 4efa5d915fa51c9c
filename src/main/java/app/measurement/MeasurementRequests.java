package app.measurement;

import android.os.Build;
import android.os.ext.SdkExtensions;

/**
 * Checks made before a measurement request is turned into the platform's: the call needs the
 * AdServices extension at level 4 or later.
 */
final class MeasurementRequests {
    private MeasurementRequests() {
    }

    private static void requireAdServices(String call) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES) < 4) {
            throw new UnsupportedOperationException(call + " needs AdServices extension level 4");
        }
    }

    static void prepareDeletion() {
        requireAdServices("deleteRegistrations");
    }

    static void prepareWebSource() {
        requireAdServices("registerWebSource");
    }

    static void prepareWebTrigger() {
        requireAdServices("registerWebTrigger");
    }
}
