/*
 * Supplies the androidx TaskExecutor for disk work and main-thread posting as one lazily created,
 * process-wide instance. getInstance builds a wrapper (mode 0) whose lock field holds an inner
 * instance (mode 1). The wrapper forwards every disk or main-thread call to that inner instance,
 * which owns the four-thread pool and the Handler created on first use.
 */
package app.core2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.arch.core.executor.TaskExecutor;

public final class SharedExecutor extends TaskExecutor {
    /**
     * Read without a lock on the fast path; volatile makes a published instance visible to other
     * threads only after it is fully constructed.
     */
    public static volatile SharedExecutor instance;
    /**
     * In the wrapper this holds the inner SharedExecutor; in the inner instance it is a plain
     * Object that guards Handler creation.
     */
    public final Object lock;
    /** The inner instance's disk threads; the wrapper hands its work to the inner one in lock. */
    public ExecutorService diskIO;
    /**
     * Volatile so the unlocked null check in postToMainThread sees a Handler that another thread
     * has already created.
     */
    public volatile Handler mainHandler;

    // Mode 1 builds the inner instance; any other mode wraps a new inner instance.
    public SharedExecutor(int mode) {
        switch (mode) {
            case 1:
                lock = new Object();
                diskIO = Executors.newFixedThreadPool(4, new DaemonThreadFactory());
                return;
            default:
                // The wrapper leaves diskIO and mainHandler null; it never reads them because each
                // override forwards first.
                lock = new SharedExecutor(1);
                return;
        }
    }

    public static SharedExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        // Second check under the class lock, so two racing first callers still create a single
        // wrapper.
        synchronized (SharedExecutor.class) {
            if (instance == null) {
                instance = new SharedExecutor(0);
            }
            return instance;
        }
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        if (lock instanceof SharedExecutor) {
            ((SharedExecutor) lock).executeOnDiskIO(runnable);
            return;
        }
        diskIO.execute(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        if (lock instanceof SharedExecutor) {
            ((SharedExecutor) lock).postToMainThread(runnable);
            return;
        }
        // Double-checked creation: at most one Handler is bound to the main Looper, and later
        // posts skip the lock.
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }

    @Override
    public boolean isMainThread() {
        // Not forwarded, because both instances give the same answer by comparing the current
        // thread with the main Looper's thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
