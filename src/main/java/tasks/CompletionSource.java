package tasks;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * The source of a Play services Task that work elsewhere completes (setResult, setException).
 */
public class CompletionSource<T> extends TaskCompletionSource<T> {
}
