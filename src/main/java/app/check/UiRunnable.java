package app.check;

/** One thread waiting on a CellMapper, and the next waiter of the stack. */
public final class UiRunnable {
    public volatile Thread thread;
    public volatile UiRunnable next;

    public UiRunnable(Thread thread) {
        this.thread = thread;
    }
}
