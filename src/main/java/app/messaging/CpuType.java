package app.messaging;

import android.os.Build;

/**
 * The processor architecture the app runs on, as the first ABI the device supports (for example
 * "arm64-v8a").
 */
public final class CpuType {
    public String getType() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : Build.UNKNOWN;
    }
}
