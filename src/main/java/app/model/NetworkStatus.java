/*
 * Lists network load states. ALL_STATUSES keeps one shared copy of values().
 */
package app.model;

public enum NetworkStatus {
    NetworkStatusLoading,
    NetworkStatusLoaded,
    NetworkStatusLoginFailed,
    NetworkStatusNotFound;
    
    public static final NetworkStatus[] ALL_STATUSES;

    static {
        ALL_STATUSES = values();
    }

    private NetworkStatus() {
    }
}
