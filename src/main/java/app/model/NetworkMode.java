/*
 * Lists network modes. ALL_MODES keeps one shared copy of values(), since values() returns a new
 * array on every call.
 */
package app.model;

public enum NetworkMode {
    NetworkMode2M,
    NetworkMode1M,
    NetworkMode250K,
    NetworkModeUnused,
    NetworkModeLR125K,
    NetworkModeLR500K;
    
    public static final NetworkMode[] ALL_MODES;
    public int code;

    private NetworkMode() {
    }

    static {
        ALL_MODES = values();
    }

    /**
     * LR125K, 250K and Unused are not fast.
     */
    public final boolean isFastMode() {
        return this == NetworkMode2M || this == NetworkMode1M || this == NetworkModeLR500K;
    }
}
