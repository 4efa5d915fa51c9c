package veldenia.ambi.pages;

import app.ui2.HostActivity;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

public final class PageRefreshTask implements Runnable {
    public final int mode;
    public final BaseUnitPage page;

    public PageRefreshTask(BaseUnitPage baseUnitPage, int i) {
        this.mode = i;
        this.page = baseUnitPage;
    }

    @Override
    public final void run() {
        // Mode 0 pops the host activity's back stack, closing the page. Any other mode rebuilds the toolbar,
        // the selection and then the layout, in that order.
        int i = this.mode;
        BaseUnitPage baseUnitPage = this.page;
        switch (i) {
            case 0:
                HostActivity hostActivity = (Casa) baseUnitPage.requireActivity();
                byte[] bytes = UiUtils.BYTES;
                hostActivity.getSupportFragmentManager().popBackStack();
                return;
            default:
                baseUnitPage.setupToolbarButtons();
                baseUnitPage.bindSelection();
                baseUnitPage.bindLayout();
                return;
        }
    }
}
