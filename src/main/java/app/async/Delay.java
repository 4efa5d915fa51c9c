package app.async;

/** A dispatcher that can resume a waiting task after a delay. */
public interface Delay {
    void scheduleResumeAfterDelay(long delay, PendingContinuation continuation);
}
