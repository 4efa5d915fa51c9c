/*
 * Models a section footer with a description, an int type and an items list that each instance
 * creates empty for itself.
 */
package veldenia.ambi.ui.base.items;

import java.util.ArrayList;
import java.util.Objects;

import app.check.ListItem;

public class SectionFooterItem extends ListItem {

    /**
     * The list stays out of equals and hashCode, so adding entries to it never changes whether two
     * footers are equal.
     */
    public final ArrayList items = new ArrayList();

    public final String description;

    public final int type;

    public SectionFooterItem(String description, int type) {
        this.type = type;
        this.description = description;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof SectionFooterItem))
            return false;
        SectionFooterItem item = (SectionFooterItem) object;
        return type == item.type &&
                Objects.equals(description, item.description);
    }

    @Override
    public final int hashCode() {
        // Type is also required by equals, so equal footers always share this hash.
        return Objects.hash(type);
    }
}
