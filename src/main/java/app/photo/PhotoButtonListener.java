package app.photo;

import android.view.View;

import veldenia.ambi.pages.PhotoGalleryPage;
import veldenia.ambi.ui.main.gallery.items.PhotoItem;

/**
 * The button on a gallery photo (kind 0, the only kind): the photo opens in its gallery page's
 * photo viewer, as a tap on the photo does.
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
        page.onPhotoItemClick(view, item.photo);
    }
}
