package futures;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Completes a task once, for whoever waits on it. */
public final class ResultSetter {
    private final TaskCompletionSource source = new TaskCompletionSource();

    public Task getTask() {
        return this.source.getTask();
    }

    /** Sets the result; a task already completed stays as it is. */
    public void complete(Object result) {
        this.source.trySetResult(result);
    }
}
