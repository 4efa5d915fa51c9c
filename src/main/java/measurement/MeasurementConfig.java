package measurement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Which flags are on, for every app (appId null) or for one app.
 */
public final class MeasurementConfig {
    private final Set<String> enabled = new HashSet<>();
    private final Map<String, Set<String>> enabledByApp = new HashMap<>();

    public synchronized void setEnabled(String appId, Flags flag, boolean on) {
        Set<String> set = appId == null ? this.enabled : this.enabledByApp.computeIfAbsent(appId, k -> new HashSet<>());
        if (on) {
            set.add(flag.name);
        } else {
            set.remove(flag.name);
        }
    }

    public synchronized boolean isEnabled(String appId, Flags flag) {
        if (appId != null) {
            Set<String> set = this.enabledByApp.get(appId);
            if (set != null && set.contains(flag.name)) {
                return true;
            }
        }
        return this.enabled.contains(flag.name);
    }
}
