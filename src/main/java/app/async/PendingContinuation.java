package app.async;

import app.handles.CancelHandle;

/** A suspended task waiting to be resumed; when it is cancelled, it runs the handle given. */
public interface PendingContinuation {
    void onCancellation(CancelHandle handle);

    /** Resumes the waiting task at once on the thread of the dispatcher that ran the delay, without dispatching it again. */
    void dispatch(Dispatcher dispatcher);
}
