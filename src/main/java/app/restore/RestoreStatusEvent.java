package app.restore;

import app.history.RestoreOutcome;

/**
 * A run stopped for the given reason.
 */
public final class RestoreStatusEvent extends RestoreEvent {
    public final RestoreOutcome status;

    public RestoreStatusEvent(RestoreOutcome status) {
        this.status = status;
    }
}
