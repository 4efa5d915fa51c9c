package app.photo;

import android.view.View;

import app.bluetooth.gatt.ResultHandler;

import veldenia.ambi.pages.PhotoGalleryPage;
import veldenia.ambi.ui.main.gallery.items.PhotoItem;

/**
 * The button on a gallery photo (kind 0, the only kind), shown in the gallery's edit mode: once
 * the page's role check passes, the photo's removal is asked to be confirmed (ResultHandler kind
 * 3), as the page's Add goes through the role check to its kind 4.
 */
public final class PhotoButtonListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public PhotoButtonListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        PhotoItem item = (PhotoItem) this.target;
        PhotoGalleryPage page = item.pageState.page;
        page.checkRole(new ResultHandler(page, 3, item));
    }
}
