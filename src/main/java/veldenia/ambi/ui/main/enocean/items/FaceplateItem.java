/*
 * List entry describing one faceplate choice: its index, bitmap, sort key, selection flag and an
 * optional click callback that a renderer reads when binding a row. Equality and hashing give the
 * list a stable identity per index, and the label is left null by the only constructor.
 */
package veldenia.ambi.ui.main.enocean.items;

import app.recyclerview.ViewBinder;

import android.graphics.Bitmap;

import java.util.Objects;

import app.check.ListItem;

public class FaceplateItem extends ListItem {

    public final int index;
    public final Bitmap image;
    public final String label;
    public final int sortOrder;
    public final boolean selected;
    public ViewBinder listener;

    public FaceplateItem(int index, Bitmap image, int sortOrder, boolean selected) {
        this.index = index;
        this.image = image;
        label = null;
        this.sortOrder = sortOrder;
        this.selected = selected;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FaceplateItem)) {
            return false;
        }
        FaceplateItem item = (FaceplateItem) o;
        // Image and sortOrder are not compared, so two items that differ only in bitmap or sort
        // key count as equal; equal items always share an index, which keeps them consistent with
        // the index-only hash.
        return index == item.index && selected == item.selected && Objects.equals(label, item.label);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(index);
    }
}
