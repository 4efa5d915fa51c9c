/*
 * Widens the spacing between the card children of a LampPage container, in two runs on the UI
 * thread. The first run only marks posted and queues itself again on the UI thread; every later
 * run adds delta = (totalSpace - reservedSpace) / (modeList size - 1) to the start padding of
 * children 1 to childLimit - 1. For example, 900 total, 300 reserved and 4 modes give 200 pixels
 * per child. modeList needs at least two entries because of the divisor, child 0 is never changed,
 * and each further run adds delta again.
 */
package veldenia.ambi.pages;

import android.view.View;
import android.widget.LinearLayout;

import veldenia.ambi.ui.Casa;

import layout.ViewHolder;

public final class SpacingAdjuster implements Runnable {
    public final int childLimit;
    public final int reservedSpace;
    public boolean posted;
    public final int totalSpace;
    public final ViewHolder holder;

    public SpacingAdjuster(ViewHolder holder, int totalSpace, int reservedSpace, int childLimit) {
        this.holder = holder;
        this.totalSpace = totalSpace;
        this.reservedSpace = reservedSpace;
        this.childLimit = childLimit;
    }

    @Override
    public final void run() {
        // posted is what tells the first run apart from the later ones.
        if (this.posted) {
            int delta = (this.totalSpace - this.reservedSpace) / (((LampPage) this.holder.page).modeList.size() - 1);
            for (int k = 1; k < this.childLimit; ++k) {
                View card = ((LinearLayout) this.holder.container).getChildAt(k);
                card.setPadding(card.getPaddingStart() + delta, card.getPaddingTop(), card.getPaddingEnd(), card.getPaddingBottom());
            }
        } else {
            // First run only re-posts itself so the padding is applied on a later UI pass
            this.posted = true;
            ((Casa) ((LampPage) this.holder.page).requireActivity()).runOnUiThread(this);
        }
    }
}
