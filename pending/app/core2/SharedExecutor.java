package app.core2;

import java.util.concurrent.Executors;

import app.check.PageCallback2;

public final class SharedExecutor extends PageCallback2 {
    public static volatile SharedExecutor instance;
    public final Object lock;

    // Mode 1 builds the inner instance; any other mode wraps a new inner instance.
    public SharedExecutor(int mode) {
        switch (mode) {
            case 1:
                lock = new Object();
                Executors.newFixedThreadPool(4, new DaemonThreadFactory());
                return;
            default:
                lock = new SharedExecutor(1);
                return;
        }
    }

    public static SharedExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        // Double-checked locking: the volatile field lets the fast path skip the lock once set,
        // and this recheck stops two threads from both building an instance.
        synchronized (SharedExecutor.class) {
            if (instance == null) {
                instance = new SharedExecutor(0);
            }
            return instance;
        }
    }
}
