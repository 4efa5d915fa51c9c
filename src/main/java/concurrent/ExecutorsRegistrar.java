package concurrent;

import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared executors, each made on first use: a for background work (4 threads), b for
 * lightweight work (one thread per processor, at least 2), c for blocking work.
 */
public final class ExecutorsRegistrar {
    public static final Provider a = new Lazy<ScheduledExecutorService>(new Provider<ScheduledExecutorService>() {
        @Override
        public ScheduledExecutorService get() {
            return Executors.newScheduledThreadPool(4, factory("Background", android.os.Process.THREAD_PRIORITY_BACKGROUND));
        }
    });
    public static final Provider b = new Lazy<ScheduledExecutorService>(new Provider<ScheduledExecutorService>() {
        @Override
        public ScheduledExecutorService get() {
            return Executors.newScheduledThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()), factory("Lite", android.os.Process.THREAD_PRIORITY_DEFAULT));
        }
    });
    public static final Provider c = new Lazy<ScheduledExecutorService>(new Provider<ScheduledExecutorService>() {
        @Override
        public ScheduledExecutorService get() {
            return Executors.newScheduledThreadPool(4, factory("Blocking", android.os.Process.THREAD_PRIORITY_BACKGROUND + android.os.Process.THREAD_PRIORITY_LESS_FAVORABLE));
        }
    });

    private ExecutorsRegistrar() {
    }

    private static ThreadFactory factory(final String name, final int priority) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(priority);
                        runnable.run();
                    }
                }, name + " Thread #" + count.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
