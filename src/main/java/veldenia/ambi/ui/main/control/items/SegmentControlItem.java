/*
 * Immutable list row data for one segment: an id, a title, a segment index and a selected flag.
 */
package veldenia.ambi.ui.main.control.items;

import java.util.Objects;

import app.check.ListItem;

public class SegmentControlItem extends ListItem {

    public final int id;
    public final String title;
    public final int segmentIndex;
    public final boolean selected;

    /**
     * The parameter order is id, segmentIndex, title, selected, which differs from the field
     * order, so callers must pass the index second.
     */
    public SegmentControlItem(int id, int segmentIndex, String title, boolean selected) {
        this.id = id;
        this.title = title;
        this.segmentIndex = segmentIndex;
        this.selected = selected;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SegmentControlItem item = (SegmentControlItem) o;
        // Equality compares segmentIndex, selected and title; id is not compared.
        return this.segmentIndex == item.segmentIndex && this.selected == item.selected && Objects.equals(this.title, item.title);
    }

    @Override
    public final int hashCode() {
        // The hash is taken from id alone.
        return Objects.hash(id);
    }

}
