package app.messaging;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * An intent handed to the bound messaging service, with the task its sender waits on; finishing
 * the request completes that task.
 */
public final class BindRequest {
    public final Intent intent;
    public final TaskCompletionSource<Void> completion = new TaskCompletionSource<>();

    public BindRequest(Intent intent) {
        this.intent = intent;
    }

    public void finish() {
        this.completion.trySetResult(null);
    }
}
