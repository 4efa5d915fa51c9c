package app.async;

/**
 * The handle of a request whose result is still to come, passed to its Fetcher and Reader steps.
 */
public interface PendingResult {
}
