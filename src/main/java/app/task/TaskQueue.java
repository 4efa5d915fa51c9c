package app.task;

import android.os.Looper;
import android.view.View;

/**
 * A place to hand work on to later; kind tells the holders apart (1 the NFC reader's commands,
 * 2 a connection state's activity, 5 views that post their own updates).
 */
public final class TaskQueue {
    public final int kind;

    public TaskQueue(int kind) {
        this.kind = kind;
    }

    /** Runs task on the view's thread after the current pass, once the view is attached. */
    public static void schedule(View view, Runnable task) {
        view.post(task);
    }

    /** Readies the calling thread to take queued work: gives it a Looper if it has none yet. */
    public void prepare() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }
}
