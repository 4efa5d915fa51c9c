package app.coroutine;

import app.async.Job;
import app.async.JobKey;
import app.async.Scope;
import app.context.CoroutineContext;
import app.holder.Holder;
import app.reactive.disposable.Disposable;
import app.scope.ContextScope;

import veldenia.ambi.pages.PayloadHolder;

/**
 * Disposable that cancels the Job in the scope's current context when disposed.
 */
public final class JobCanceller implements Disposable {
    public final Holder context;
    public final Scope scope;

    public JobCanceller(PayloadHolder context, ContextScope scope) {
        super();
        this.context = context;
        this.scope = scope;
    }

    public final void dispose() {
        CoroutineContext funcCtx = scope.getContext();

        // Cancel the Job held by the scope's context
        Job elem = (Job) funcCtx.get(JobKey.INSTANCE);

        // A context without a Job cannot be cancelled, so this throws instead of doing nothing.
        if (elem == null) {
            throw new IllegalStateException(
                    "Current context doesn't contain Job in it: " + funcCtx
            );
        }
        // null means no cancellation cause is given.
        elem.cancel(null);
    }
}
