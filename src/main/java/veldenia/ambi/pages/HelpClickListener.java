/*
 * Handles a click on a help control and logs the clicked view, the help anchor and the container.
 * While an overlay page exists and the grid help dialog is showing, the click dismisses that
 * overlay. Otherwise, with no overlay, it refreshes the fragment stored as the clicked view's tag.
 */
package veldenia.ambi.pages;

import android.view.View;

import app.log.DeviceLog;

public final class HelpClickListener implements View.OnClickListener {
    public final UI owner;
    public final View anchor;
    public final View container;

    public HelpClickListener(UI owner, View anchor, View container) {
        this.owner = owner;
        this.anchor = anchor;
        this.container = container;
    }

    @Override
    public final void onClick(View view) {
        // owner and anchor must be non-null, since this log line reads them before any check.
        DeviceLog.info(this + " help clicked v=" + view + " for=" + view.getTag() + " help=" + anchor + " of=" + anchor.getTag() + " container=" + container + " count=" + owner.scannerViews.size());
        // Both conditions are needed. An overlay page with no dialog showing falls through to the
        // hasOverlay check below.
        if (owner.overlayPage != null && GridHelpDialog.isShowing) {
            DeviceLog.info(this + " help shown");
            // The overlay is closed through its own click handler, given a null view. The
            // reference is then cleared, so the next click can reach the refresh path.
            owner.overlayPage.onClick(null);
            owner.overlayPage = null;
            return;
        }
        // A refresh happens only with no overlay and a tag that is a BaseScreenFragment which is
        // Refreshable and whose isVisible() is true. Every other case is just logged.
        if (!owner.hasOverlay()) {
            // The fragment comes from the clicked view's tag, not from the anchor's.
            if (view.getTag() instanceof BaseScreenFragment) {
                BaseScreenFragment fragment = (BaseScreenFragment) view.getTag();
                if (!(fragment instanceof Refreshable && fragment.isVisible())) {
                    DeviceLog.info(this + " not visible");
                    return;
                } else {
                    ((Refreshable) fragment).refresh2();
                }
            } else {
                DeviceLog.info(this + " not casa fragment");
            }
        } else {
            DeviceLog.info(this + " control visible");
        }
    }
}
