/*
 * Kinds of network link, each with a config key and a string resource for its label.
 */
package app.model;

import veldenia.ambi.R;

import java.util.HashMap;

public enum NetworkType2 {
    ETHERNET("ethernet", R.string.networkTypeEthernet),
    WIFI("wi-fi", R.string.networkTypeWifi),
    CELLULAR("cellular", R.string.networkTypeCellular);

    /**
     * Sized to the constant count with load factor 1 and filled in the static block; for example,
     * "wi-fi" maps to WIFI.
     */
    public static final HashMap BY_KEY = new HashMap(values().length, 1f);

    static {
        for (NetworkType2 networkType : values()) {
            BY_KEY.put(networkType.key, networkType);
        }
    }

    public final String key;
    public final int labelResId;

    NetworkType2(String str, int resId) {
        this.key = str;
        this.labelResId = resId;
    }
}
