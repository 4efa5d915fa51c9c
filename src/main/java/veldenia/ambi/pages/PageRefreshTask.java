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
        // Mode 0 asks the host activity to refresh devices. Any other mode rebuilds the toolbar,
        // the selection and then the layout, in that order.
        int i = this.mode;
        BaseUnitPage baseUnitPage = this.page;
        switch (i) {
            case 0:
                HostActivity hostActivity = (Casa) baseUnitPage.requireActivity();
                byte[] bytes = UiUtils.BYTES;
                ((Casa) hostActivity).refreshDevices();
                return;
            default:
                baseUnitPage.setupToolbarButtons();
                baseUnitPage.bindSelection();
                baseUnitPage.bindLayout();
                return;
        }
    }
}
