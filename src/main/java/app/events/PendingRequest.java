package app.events;

import app.messaging.MessagingHelper;

/**
 * The page model waiting on a virtual node run: the run reports into peer's store and cache.
 * autoConfirm is handed on in the final events of the run.
 */
public final class PendingRequest {
    public final MessagingHelper peer;
    public final boolean autoConfirm;

    public PendingRequest(MessagingHelper peer, boolean autoConfirm) {
        this.peer = peer;
        this.autoConfirm = autoConfirm;
    }
}
