/*
 * List entry for one gallery photo, bundling the photo with the gesture handler, the overlay
 * shapes, the button's visibility and side, and a page callback. PhotoRenderer reads these fields
 * when binding a row.
 */
package veldenia.ambi.ui.main.gallery.items;

import gesture.GestureCallbackAdapter;

import app.log.Side;

import veldenia.ambi.pages.GalleryResultCallback;

import java.util.List;
import java.util.Objects;

import app.model.Photo;

import app.check.ListItem;

public class PhotoItem extends ListItem {

    public final Photo photo;
    public final GestureCallbackAdapter gestureListener;
    public final List shapes;
    public final boolean buttonVisible;
    public final Side buttonAlignment;
    public final GalleryResultCallback pageState;

    public PhotoItem(Photo photo, GestureCallbackAdapter gestureAdapter, List list, boolean buttonVisible, Side side, GalleryResultCallback pageState) {
        this.photo = photo;
        this.gestureListener = gestureAdapter;
        this.shapes = list;
        this.buttonVisible = buttonVisible;
        this.buttonAlignment = side;
        this.pageState = pageState;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PhotoItem)) {
            return false;
        }
        PhotoItem item = (PhotoItem) obj;
        // Gesture handler and page callback are left out, so only what changes the picture (photo,
        // shapes, button state) decides whether two items are equal.
        return buttonVisible == item.buttonVisible && Objects.equals(photo, item.photo) && Objects.equals(shapes, item.shapes) && buttonAlignment == item.buttonAlignment;
    }

    @Override
    public final int hashCode() {
        // Hashes the photo alone, which stays consistent because equal items have equal photos;
        // the photo must be non-null here even though equals tolerates null.
        return photo.hashCode();
    }

}
