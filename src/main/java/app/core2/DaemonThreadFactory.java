package app.core2;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes the shared executor's disk threads: daemons, numbered in the order they are made. */
final class DaemonThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName("arch_disk_io_" + this.count.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
