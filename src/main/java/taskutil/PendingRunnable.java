package taskutil;

/**
 * Work that waits for its thread to be made ready before it runs.
 */
public interface PendingRunnable extends Runnable {
}
