/*
 * Tests either a map entry or a wireless config against one stored key, with mode choosing which
 * test applies.
 */
package app.actions;

import android.text.TextUtils;

import java.util.Map;
import java.util.function.Predicate;

import app.model.WirelessNetworkConfig;

public final class KeyMatchPredicate implements Predicate {
    public final String key;

    public final int mode;

    public KeyMatchPredicate(String key, int mode) {
        this.mode = mode;
        this.key = key;
    }

    @Override
    public final boolean test(Object param) {
        switch (this.mode) {
            case 0:
                Map.Entry<String, ?> e = (Map.Entry) param;
                // Prefix test in the stored-key direction: key "abc123" matches an entry keyed
                // "abc" but not one keyed "abc1234". An empty entry key matches any key.
                return key.startsWith(e.getKey());
            default:
                WirelessNetworkConfig config = (WirelessNetworkConfig) param;
                // Any mode other than 0 compares the config's ssid with the key. A null config
                // fails, and TextUtils.equals treats two nulls as equal.
                return config != null && TextUtils.equals(config.ssid, key);
        }
    }
}
