package veldenia.ambi.pages;

import app.bluetooth.gatt.DoneCallback;

import veldenia.ambi.ui.Casa;

/**
 * Runs when a status operation finishes, or when posted to the UI thread, and hides one
 * indicator, chosen by kind.
 */
public final class StatusCallback implements DoneCallback, Runnable {
    public final StatusOverlayView owner;
    public final Casa activity;
    public final int kind;

    public StatusCallback(StatusOverlayView owner, Casa activity, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        onDone(true);
    }

    @Override
    public void onDone(boolean success) {
        StatusIndicatorView indicator;
        // Kind 0 hides the second status view, and any other kind the first. The success flag is
        // ignored.
        switch (this.kind) {
            case 0:
                indicator = (StatusIndicatorView) this.owner.statusViews.second;
                this.owner.hideIndicator(this.activity, indicator);
                break;
            default:
                indicator = (StatusIndicatorView) this.owner.statusViews.first;
                this.owner.hideIndicator(this.activity, indicator);
        }
    }
}
