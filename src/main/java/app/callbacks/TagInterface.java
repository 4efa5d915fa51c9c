package app.callbacks;

/**
 * Marker interface for function types.
 */
public interface TagInterface extends kotlin.Function { }
