/*
 * On dismissal, clears the selected state of the owner page's selectedView and forgets that view,
 * so the next selection starts fresh. Every mode value takes the same steps, and a page with no
 * selected view is left as it is.
 */
package veldenia.ambi.pages;

public final class SelectionDismissListener implements OnDismissCallback {
    public final int mode;
    public final NetworkListPage owner;

    public SelectionDismissListener(NetworkListPage networkListPage, int i) {
        this.mode = i;
        this.owner = networkListPage;
    }

    @Override
    public final void onDismiss() {
        switch (this.mode) {
            case 0:
                NetworkListPage networkListPage = this.owner;
                // The null check keeps repeated dismissals harmless once the view has been
                // cleared.
                if (networkListPage.selectedView != null) {
                    networkListPage.selectedView.setSelected(false);
                    networkListPage.selectedView = null;
                    return;
                }
                return;
            default:
                NetworkListPage networkListPage2 = this.owner;
                if (networkListPage2.selectedView != null) {
                    networkListPage2.selectedView.setSelected(false);
                    networkListPage2.selectedView = null;
                    return;
                }
                return;
        }
    }
}
