package app.tasks;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Set once the work it guards is cancelled; work checks it just before it runs.
 */
public final class CancelFlag {
    public final AtomicBoolean cancelled = new AtomicBoolean();

    public void cancel() {
        this.cancelled.set(true);
    }
}
