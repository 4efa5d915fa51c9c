package app.restore;

/**
 * One-off outcome of a virtual node run, posted to the page model's cache and shown once.
 */
public abstract class RestoreEvent {
}
