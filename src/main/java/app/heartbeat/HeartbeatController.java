/*
 * Schedules heartbeat reads and writes on a supplied executor, each as a HeartbeatTask that locks
 * on this controller, so the two kinds of storage access never overlap. Both operations are
 * skipped while ContextChecks reports the context not ready.
 */
package app.heartbeat;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.Executor;

import checks.ContextChecks;
import futures.ResultFuture;
import providers.ValueProvider;
import storage.HeartbeatStorageProvider;
import taskutil.TaskUtils;

public final class HeartbeatController implements HeartbeatReader, HeartbeatRecorder {
    public final Context context;
    public final Set agents;
    public final Executor executor;
    public final ValueProvider provider;
    public final ValueProvider storage;

    public HeartbeatController(Context context, String str, Set set, ValueProvider valueProvider, Executor executor) {
        // Each controller opens its own storage from the context and the given string.
        this.storage = new HeartbeatStorageProvider(context, str);
        this.agents = set;
        this.executor = executor;
        this.provider = valueProvider;
        this.context = context;
    }

    public final ResultFuture fetchHeartbeats() {
        if (!ContextChecks.isReady(this.context)) {
            // When the context is not ready, callers get an already completed future holding an
            // empty string.
            return TaskUtils.completed("");
        }
        HeartbeatTask heartbeatTask = new HeartbeatTask(this, 0);

        return TaskUtils.callAsync(executor, heartbeatTask);
    }

    public final void submitHeartbeat() {
        // Recording needs at least one registered agent; nothing is returned, so callers cannot
        // wait for the write.
        if (this.agents.size() <= 0) {
            TaskUtils.completed(null);
        } else if (!ContextChecks.isReady(this.context)) {
            TaskUtils.completed(null);
        } else {
            HeartbeatTask heartbeatTask = new HeartbeatTask(this, 1);

            TaskUtils.callAsync(executor, heartbeatTask);
        }
    }
}
