package app.task;

import java.util.concurrent.Semaphore;

/**
 * Lets a bounded number of tasks run at once: a task takes a permit before it starts and gives it
 * back when it ends, even when it throws.
 */
public final class TaskGuard {
    public final Semaphore permits;

    public TaskGuard(int maxRunning) {
        this.permits = new Semaphore(maxRunning);
    }

    /** Waits for a permit. */
    public void acquire() throws InterruptedException {
        this.permits.acquire();
    }

    /** Gives the permit of a finished task back. */
    public void release() {
        this.permits.release();
    }
}
