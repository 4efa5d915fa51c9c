package net.torranor;

import android.os.Bundle;

import futures.ResultFuture;

/**
 * One request to the messenger service: its id, the message code (what) and data. The answer
 * completes completion.future; a request that expects none completes when it is sent.
 */
public abstract class NotifyTask {
    /** Where the answer to a request goes. */
    public static final class Completion {
        public final ResultFuture future = new ResultFuture();
    }

    public final int requestId;
    public final int what;
    public final Bundle data;
    public final Completion completion = new Completion();

    public NotifyTask(int requestId, int what, Bundle data) {
        this.requestId = requestId;
        this.what = what;
        this.data = data;
    }

    /** Whether the service answers this request with a message of its own. */
    public abstract boolean expectsResponse();

    /** Takes the service's answer, completing the future. */
    public abstract void handleResponse(Bundle response);

    public final void finish(Object result) {
        this.completion.future.complete(result);
    }

    public final void fail(Exception error) {
        this.completion.future.completeExceptionally(error);
    }

    @Override
    public String toString() {
        return "Request { what=" + this.what + " id=" + this.requestId + " oneWay=" + !expectsResponse() + "}";
    }
}
