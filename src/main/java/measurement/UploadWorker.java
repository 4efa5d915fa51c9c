package measurement;

import android.os.Handler;
import android.os.HandlerThread;

/** The one thread uploads and queue changes run on. */
public final class UploadWorker {
    private final HandlerThread thread;
    public final Handler handler;

    public UploadWorker() {
        this.thread = new HandlerThread("upload");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
    }

    public boolean isWorkerThread() {
        return Thread.currentThread() == this.thread;
    }

    /** Throws when called from any other thread. */
    public void checkThread() {
        if (!isWorkerThread()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }

    public void post(Runnable runnable) {
        this.handler.post(runnable);
    }
}
