/*
 * Static helpers over setSystemBarsAppearance(appearance, mask), where mask picks which bits
 * change and appearance gives their new values, so (8, 8) sets bit 8 and (0, 8) clears it. On the
 * platform bit 8 means light status bars and bit 16 light navigation bars. Two more helpers read
 * SdkExtensions versions.
 */
package app.window;

import android.os.ext.SdkExtensions;
import android.view.WindowInsetsController;

public abstract class SystemBarsAppearanceApi {
    public static int getAndroidRExtensionVersion() {
        return SdkExtensions.getExtensionVersion(30);
    }

    public static void setAppearanceLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(8, 8);
    }

    public static int getSdkExtensionVersion() {
        return SdkExtensions.getExtensionVersion(1000000);
    }

    public static void clearLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, 8);
    }

    public static void setLightStatusBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(16, 16);
    }

    public static void clearLightStatusBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, 16);
    }

    public static void clearAppearance(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, 0);
    }
}
