package app.reactive.android;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

import app.reactive.Scheduler;
import app.reactive.disposable.Disposable;

/** Runs work on a Handler's thread. */
public final class HandlerScheduler extends Scheduler {
    public final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Disposable scheduleDelayed(Runnable run, long delay, TimeUnit unit) {
        if (run == null || unit == null) {
            throw new NullPointerException("run == null || unit == null");
        }
        ScheduledRunnable scheduled = new ScheduledRunnable(this.handler, run);
        this.handler.postDelayed(scheduled, Math.max(0L, unit.toMillis(delay)));
        return scheduled;
    }

    @Override
    public String toString() {
        return "HandlerScheduler[" + this.handler + "]";
    }

    private static final class ScheduledRunnable implements Runnable, Disposable {
        private final Handler handler;
        private final Runnable delegate;
        private volatile boolean disposed;

        ScheduledRunnable(Handler handler, Runnable delegate) {
            this.handler = handler;
            this.delegate = delegate;
        }

        @Override
        public void run() {
            this.delegate.run();
        }

        @Override
        public void dispose() {
            this.handler.removeCallbacks(this);
            this.disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return this.disposed;
        }
    }
}
