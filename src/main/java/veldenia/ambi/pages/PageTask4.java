/*
 * A runnable that performs one of two actions on a photo page, chosen by the action code given at
 * construction. Action 0 refreshes the page's toolbar, shapes and list from its binding. Any other
 * code pops the hosting activity's fragment back stack.
 */
package veldenia.ambi.pages;

import androidx.recyclerview.widget.RecyclerView;

import veldenia.ambi.core.view.PhotoView;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

public final class PageTask4 implements Runnable {
    public final int action;
    public final PhotoPageBase photoPage;

    public PageTask4(PhotoPageBase photoPageBase, int i) {
        this.action = i;
        this.photoPage = photoPageBase;
    }

    @Override
    public final void run() {
        int i = this.action;
        PhotoPageBase photoPageBase = this.photoPage;
        switch (i) {
            // Action 0 rebuilds the toolbar, redraws the photo shapes and then sets up the list.
            case 0:
                photoPageBase.setupToolbarButtons();
                PhotoView photoView = (PhotoView) photoPageBase.binding.photoView;
                photoPageBase.drawPhotoShapes(photoView);
                photoPageBase.setupList((RecyclerView) photoPageBase.binding.recyclerView);
                return;
            // Every nonzero code takes this branch, negative ones included, and pops one back
            // stack entry. The page must be attached when this runs, because requireActivity
            // throws if it isn't.
            default:
                Casa casa = (Casa) photoPageBase.requireActivity();
                byte[] defaultPage = UiUtils.defaultPage;
                casa.getSupportFragmentManager().popBackStack();
                return;
        }
    }
}
