package app.async;

/**
 * The step run when a pending request finishes: it takes the request's result out of whatever
 * still waits for it and hands the result on.
 */
public interface Fetcher {
    Object unregister(PendingResult arg);
}
