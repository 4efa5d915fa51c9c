/*
 * Runs coroutine work on a reactive scheduler. dispatch posts a runnable at once, and
 * scheduleResumeAfterDelay posts a task after a delay in milliseconds. The disposable that comes
 * back is tied to the continuation's cancellation. Equality and hash code both follow the identity
 * of the wrapped scheduler.
 */
package app.scheduling;

import app.async.Delay;
import app.async.Dispatcher;
import app.async.PendingContinuation;
import app.context.CoroutineContext;
import app.dispatch2.ActionTask;
import app.handles.CancelHandle;
import app.reactive.Scheduler;
import app.reactive.android.HandlerScheduler;
import app.reactive.disposable.Disposable;

import java.util.concurrent.TimeUnit;

public final class HandlerDispatcher extends Dispatcher implements Delay {
    public final Scheduler handler;
    
    public HandlerDispatcher(HandlerScheduler handler) {
        super();
        this.handler = handler;
    }
    
    @Override
    public final boolean equals(Object obj) {
        // Two dispatchers are equal only when they wrap the very same scheduler object, matching
        // the identity hash below.
        return (obj instanceof HandlerDispatcher) && ((HandlerDispatcher) obj).handler == handler;
    }
    
    @Override
    public final int hashCode() {
        return System.identityHashCode(handler);
    }
    
    @Override
    public final void scheduleResumeAfterDelay(long delay, PendingContinuation continuation) {
        // Task that is run with the continuation once the delay has passed
        ActionTask task = new ActionTask(continuation, 28, this);
        
        // Post the task with the delay (uses TimeUnit.MILLISECONDS)
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        Disposable binding = handler.scheduleDelayed(task, delay, timeUnit);
        // Registering the handle on cancellation lets a cancelled coroutine reach the pending
        // task's disposable.
        continuation.onCancellation(new CancelHandle(3, binding));
    }
    
    @Override
    public final void dispatch(CoroutineContext context, Runnable runnable) {
        // Just forward the runnable to the handler
        handler.scheduleNow(runnable);
    }
    
    @Override
    public final String toString() {
        return handler.toString();
    }
}
