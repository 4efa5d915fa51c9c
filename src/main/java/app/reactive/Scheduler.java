package app.reactive;

import java.util.concurrent.TimeUnit;

import app.reactive.disposable.Disposable;

/** Runs work now or after a delay; each run can be called off through its Disposable. */
public abstract class Scheduler {
    public abstract Disposable scheduleDelayed(Runnable run, long delay, TimeUnit unit);

    public Disposable scheduleNow(Runnable run) {
        return scheduleDelayed(run, 0L, TimeUnit.NANOSECONDS);
    }
}
