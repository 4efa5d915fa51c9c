package veldenia.ambi.pages;

import android.view.View;

import app.log.DeviceLog;

/**
 * The first run only marks itself posted and requeues on the UI thread. The work happens on the
 * next run. `posted` is never reset, so later runs act directly.
 */
public final class PostedRunnable implements Runnable {
    public final int kind;
    public final GridHelpDialog fragment;
    public boolean posted;

    public PostedRunnable(GridHelpDialog overlayDialogFragment, int i) {
        this.kind = i;
        this.fragment = overlayDialogFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        GridHelpDialog overlayDialogFragment;
        switch (this.kind) {
            case 0:
                boolean wasPosted = this.posted;
                overlayDialogFragment = this.fragment;
                if (wasPosted) {
                    // Fires the content view's tag as a click listener. Any other tag means
                    // nothing happens.
                    if (overlayDialogFragment.contentView.getTag() instanceof View.OnClickListener) {
                        DeviceLog.info(overlayDialogFragment + " onDetach call onClick of " + overlayDialogFragment.contentView.getTag() + " with " + overlayDialogFragment.contentView);
                        ((View.OnClickListener) overlayDialogFragment.contentView.getTag()).onClick(overlayDialogFragment.contentView);
                        return;
                    }
                    return;
                }
                this.posted = true;
                overlayDialogFragment.activity.runOnUiThread(this);
                return;
            default:
                boolean alreadyPosted = this.posted;
                overlayDialogFragment = this.fragment;
                if (alreadyPosted) {
                    // Padding is updated only once the runnable is running from the UI-thread
                    // queue.
                    overlayDialogFragment.updatePadding();
                    return;
                }
                this.posted = true;
                overlayDialogFragment.activity.runOnUiThread(this);
                return;
        }
    }
}
