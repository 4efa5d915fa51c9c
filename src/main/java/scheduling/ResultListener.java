package scheduling;

/**
 * Work handed to a thread that runs it once the thread is ready.
 */
public interface ResultListener {
    void run2();
}
