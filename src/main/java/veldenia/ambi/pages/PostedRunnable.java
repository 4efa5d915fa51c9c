/*
 * Runs a GridHelpDialog task in two steps. The first run sets `posted` and queues this same object
 * with runOnUiThread, and the second run does the work. Kind 0 forwards a click to a
 * View.OnClickListener stored as the root view's tag, passing the root view. Any other kind calls
 * updatePadding.
 */
package veldenia.ambi.pages;

import android.view.View;

import app.log.DeviceLog;

public final class PostedRunnable implements Runnable {
    public final int kind;
    public final GridHelpDialog fragment;
    /**
     * Flips to true once and is never reset. Every run after the first does the work directly
     * without requeueing.
     */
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
                    // Fires the root view's tag as a click listener. Any other tag means
                    // nothing happens.
                    if (overlayDialogFragment.rootView.getTag() instanceof View.OnClickListener) {
                        DeviceLog.info(overlayDialogFragment + " onDetach call onClick of " + overlayDialogFragment.rootView.getTag() + " with " + overlayDialogFragment.rootView);
                        ((View.OnClickListener) overlayDialogFragment.rootView.getTag()).onClick(overlayDialogFragment.rootView);
                        return;
                    }
                    return;
                }
                this.posted = true;
                // runOnUiThread runs the Runnable immediately when called on the UI thread, so the
                // second step may happen inside this call.
                overlayDialogFragment.activity.runOnUiThread(this);
                return;
            default:
                boolean alreadyPosted = this.posted;
                overlayDialogFragment = this.fragment;
                if (alreadyPosted) {
                    overlayDialogFragment.updatePadding();
                    return;
                }
                this.posted = true;
                overlayDialogFragment.activity.runOnUiThread(this);
                return;
        }
    }
}
