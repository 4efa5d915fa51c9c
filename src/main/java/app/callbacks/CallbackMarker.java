package app.callbacks;

/**
 * Marker interface for function types.
 */
public interface CallbackMarker extends kotlin.Function { }
