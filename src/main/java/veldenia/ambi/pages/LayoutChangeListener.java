/*
 * Positions a configuration page's view once a layout pass gives it a real height, and then
 * reveals it. On tall devices it first shifts the bottom launcher row right by half the width of
 * the page's sites-count view. On non-tablet layouts it shows the view, sets up the toolbar
 * buttons and detaches itself at once. On tablet layouts it adds bottom padding based on the
 * view's on-screen top offset, and for one vendor in landscape it also shifts the view sideways.
 * The padding causes another layout pass, and that pass reveals the view and detaches the
 * listener.
 */
package veldenia.ambi.pages;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.model.Vendor;
import app.log.DeviceLog;
import app.log.DisplayUtils;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final ConfigPage page;

    /**
     * Bottom padding this listener last applied; -1 means none has been computed yet, so the first
     * tablet pass with a positive top always applies padding.
     */
    public int padding = -1;

    public LayoutChangeListener(final ConfigPage p) {
        page = p;
    }

    @Override
    public final void onLayoutChange(final View nextView, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        DeviceLog.info(" v=" + nextView + " h=" + nextView.getHeight() + " pad=" + padding + " bpad=" + nextView.getPaddingBottom());
        // A zero height means the view has not been measured yet; the listener stays attached and
        // tries again on the next pass.
        if (nextView.getHeight() <= 0) {
            return;
        }

        final ConfigPage page = this.page;
        // A detached page has no activity, and requireActivity below would throw.
        if (!page.isAdded()) {
            return;
        }

        if (DisplayUtils.isTallDevice()) {
            final LinearLayout v = (LinearLayout) nextView.findViewById(R.id.launcher_bottom_layout);
            final View bs = page.sitesCountView;
            if (bs != null) {
                final int bw = bs.getWidth();
                DeviceLog.info("bw=" + bw);
                v.setTranslationX(bw / 2f);
            }
        }

        if (!((Casa)this.page.requireActivity()).isTabletLayout()) {
            nextView.removeOnLayoutChangeListener(this);
            nextView.setVisibility(View.VISIBLE);
            page.setupToolbarButtons();
            return;
        }

        final Rect rect = new Rect();
        nextView.getGlobalVisibleRect(rect);
        // Example: a top offset of 200 px gives padding 60. setPadding starts a new layout pass,
        // where the bottom padding equals the stored value and the else branch reveals the view.
        // setPadding also clears the left, top and right padding.
        if (rect.top > 0 && nextView.getPaddingBottom() != padding) {
            padding = Math.round(rect.top * 0.3f);
            nextView.setPadding(0, 0, 0, padding);

            if (((Casa)this.page.requireActivity()).domain.matchesVendor(Vendor.Occhio)) {
                final Casa casa = (Casa) this.page.requireActivity();
                final byte[] table = UiUtils.byteTable;
                final Resources resources = casa.getResources();
                final DisplayMetrics dm = resources.getDisplayMetrics();
                if (dm.widthPixels > dm.heightPixels) {
                    // Centres the view as if the screen were only as wide as it is tall. Example:
                    // 1920x1080 with a view 800 wide gives base 140 and parent 560, so a shift of
                    // -420.
                    final float base = (dm.heightPixels - nextView.getWidth()) / 2f;
                    final float parent = (dm.widthPixels - nextView.getWidth()) / 2f;
                    nextView.setTranslationX(base - parent);
                }
            }
        } else {
            nextView.setVisibility(View.VISIBLE);
            nextView.removeOnLayoutChangeListener(this);
            page.setupToolbarButtons();
        }
    }
}
