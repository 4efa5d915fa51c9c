package executors;

import android.os.StrictMode;

/**
 * What a worker thread is set up with before it runs its task: the thread priority
 * (android.os.Process) and, when given, a strict-mode policy.
 */
public final class PriorityTask {
    public final int priority;
    public final StrictMode.ThreadPolicy policy;

    public PriorityTask(int priority, StrictMode.ThreadPolicy policy) {
        this.priority = priority;
        this.policy = policy;
    }
}
