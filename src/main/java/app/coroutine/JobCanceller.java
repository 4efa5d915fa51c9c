package app.coroutine;

import androidx.datastore.core.DataStore;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.Job;

/**
 * The app's settings DataStore with the scope it runs in; a DisposableHandle that cancels the Job in the scope's current context when disposed.
 */
public final class JobCanceller implements DisposableHandle {
    public final DataStore context;
    public final CoroutineScope scope;

    public JobCanceller(DataStore context, CoroutineScope scope) {
        super();
        this.context = context;
        this.scope = scope;
    }

    public final void dispose() {
        CoroutineContext funcCtx = scope.getCoroutineContext();

        // Cancel the Job held by the scope's context
        Job elem = funcCtx.get(Job.Key);

        // A context without a Job cannot be cancelled, so this throws instead of doing nothing.
        if (elem == null) {
            throw new IllegalStateException(
                    "Current context doesn't contain Job in it: " + funcCtx
            );
        }
        // null means no cancellation cause is given.
        elem.cancel((java.util.concurrent.CancellationException) null);
    }
}
