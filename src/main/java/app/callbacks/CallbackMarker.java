package app.callbacks;

/**
 * Marker interface for function types.
 */
public interface CallbackMarker extends app.functions.GattUpdate { }
