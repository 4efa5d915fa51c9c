package veldenia.ambi.ui.main.gallery.items;

import android.view.View;

import java.util.Objects;

import app.check.ListItem;

/**
 * The placeholder row of an empty gallery: its text colour and what a tap on it does.
 */
public class EmptyGalleryItem extends ListItem {
    public final int id;
    public final int textColor;
    public final View.OnClickListener clickListener;

    public EmptyGalleryItem(int id, int textColor, View.OnClickListener clickListener) {
        this.id = id;
        this.textColor = textColor;
        this.clickListener = clickListener;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EmptyGalleryItem)) return false;
        EmptyGalleryItem item = (EmptyGalleryItem) o;
        // The listener is left out, so placeholders differing only in their callback are equal.
        return this.id == item.id && this.textColor == item.textColor;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(id);
    }
}
