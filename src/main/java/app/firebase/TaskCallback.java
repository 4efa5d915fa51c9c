package app.firebase;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Completes a Play services Task from work run elsewhere: with its result, or with the exception
 * it failed with.
 */
public final class TaskCallback<T> extends TaskCompletionSource<T> {
    public void complete(T result) {
        setResult(result);
    }

    public void fail(Exception error) {
        setException(error);
    }
}
