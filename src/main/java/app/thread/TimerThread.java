package app.thread;

import android.os.Handler;
import android.os.HandlerThread;

import app.model.ThrottledUpdater;

/**
 * The background thread delayed work is posted to. Kind 1 is the thread shared by every
 * ThrottledUpdater: once started, ThrottledUpdater.handler posts to it.
 */
public final class TimerThread extends HandlerThread {
    public final int kind;
    public final Object owner;

    public TimerThread(int kind, Object owner) {
        super("TimerThread-" + kind);
        this.kind = kind;
        this.owner = owner;
    }

    /** Starts the thread and returns once its looper runs, so the handler is set on return. */
    @Override
    public synchronized void start() {
        super.start();
        Handler handler = new Handler(getLooper());
        switch (this.kind) {
            case 1:
                ThrottledUpdater.handler = handler;
                break;
            default:
                break;
        }
    }
}
