package rpc;

import android.os.Bundle;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

/** Turns an answered request into its response bundle. */
public final class ResponseMapper implements Continuation {
    /** The response as it came: a failed request rethrows its failure. */
    public static final ResponseMapper IDENTITY = new ResponseMapper();

    @Override
    public Object then(Task task) throws Exception {
        if (task.isSuccessful()) {
            return (Bundle) task.getResult();
        }
        Exception exception = task.getException();
        throw exception != null ? exception : new IOException("SERVICE_NOT_AVAILABLE");
    }

    /** The future as a task: it completes when the future does, with its result or failure. */
    public static Task toTask(CompletableFuture<?> future) {
        TaskCompletionSource source = new TaskCompletionSource();
        future.whenComplete((result, error) -> {
            if (error == null) {
                source.trySetResult(result);
                return;
            }
            Throwable cause = error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
            source.trySetException(cause instanceof Exception ? (Exception) cause : new RuntimeException(cause));
        });
        return source.getTask();
    }
}
