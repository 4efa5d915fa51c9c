package runnables;

import app.log.DeviceLog;
import veldenia.ambi.pages.ConnectionController;

/**
 * Applies a sync result on the UI thread. Kind 3 (ConnectionCallback 0) is the sync that follows a
 * counter reset of a ConnectionController: the controller refreshes, which answers the waiting
 * request once the conflict is gone and shows the alert again while it is not.
 */
public final class ResultRunnable implements Runnable {
    public final Object target;
    public final boolean result;
    public final int kind;

    public ResultRunnable(Object target, boolean result, int kind) {
        this.target = target;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ConnectionController owner = (ConnectionController) this.target;
        DeviceLog.info(owner + " sync after counter reset: " + this.result);
        owner.refresh();
    }
}
