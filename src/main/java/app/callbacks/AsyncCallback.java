package app.callbacks;

/**
 * A step run in the background store's critical section; its result is handed back to the caller.
 */
public interface AsyncCallback {
    Object execute2();
}
