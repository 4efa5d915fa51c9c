package app.async;

/**
 * Told when the work for a delivered intent has finished.
 */
public interface Reader {
    void onIntent(PendingResult arg);
}
