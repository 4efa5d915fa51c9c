package app.entries;

/**
 * The entry that a ComponentBase built with any kind other than 5 starts its list with; its callers
 * only create it, so it holds no state of its own.
 */
public final class DefaultEntry {
}
