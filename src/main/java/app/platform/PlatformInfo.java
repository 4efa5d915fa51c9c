/*
 * Singleton exposing the SDK extension version read from SystemBarsAppearanceApi.
 */
package app.platform;

import app.window.SystemBarsAppearanceApi;

public final class PlatformInfo {
    public static final PlatformInfo INSTANCE = new PlatformInfo();

    public final int getVersion() {
        return SystemBarsAppearanceApi.getSdkExtensionVersion();
    }
}
