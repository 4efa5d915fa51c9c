/*
 * Models a section header by its caption text and an int title, compared field by field.
 */
package veldenia.ambi.ui.base.items;

import java.util.Objects;

import app.check.ListItem;

public class SectionHeaderItem extends ListItem {
    public final String caption;
    public final int title;

    public SectionHeaderItem(String caption, int title) {
        this.title = title;
        this.caption = caption;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object)
            return true;
        // instanceof lets subclasses match, so a SectionHeaderWithIconItem, built with a null
        // caption and title 0, equals new SectionHeaderItem(null, 0).
        if (!(object instanceof SectionHeaderItem))
            return false;
        SectionHeaderItem headerItem = (SectionHeaderItem) object;
        return title == headerItem.title &&
                Objects.equals(caption, headerItem.caption);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(title);
    }
}
