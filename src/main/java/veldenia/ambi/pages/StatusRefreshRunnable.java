/*
 * Runnable that schedules, on TaskQueue under the owner, a StatusUpdate for one of the owner's two
 * status views, chosen by mode. Mode 0 updates statusViews.first with a StatusCallback of mode 1;
 * any other mode updates statusViews.second with a callback of mode 0, so each run hands the other
 * mode to its callback.
 */
package veldenia.ambi.pages;

import app.task.TaskQueue;

import veldenia.ambi.ui.Casa;

public final class StatusRefreshRunnable implements Runnable {

    public final int mode;

    public final StatusOverlayView owner;

    public final Casa activity;

    public StatusRefreshRunnable(StatusOverlayView owner, Casa activity, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                StatusIndicatorView statusView = (StatusIndicatorView) owner.statusViews.first;
                StatusCallback callback = new StatusCallback(owner, activity, 1);
                TaskQueue.schedule(
                        owner, new StatusUpdate(statusView, 2, callback));
                return;
            default:
                StatusIndicatorView view = (StatusIndicatorView) owner.statusViews.second;
                StatusCallback callback2 = new StatusCallback(owner, activity, 0);
                TaskQueue.schedule(
                        owner, new StatusUpdate(view, 2, callback2));
        }
    }
}
