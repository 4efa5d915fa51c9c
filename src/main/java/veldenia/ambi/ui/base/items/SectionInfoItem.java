/*
 * Holds an info text and an icon for a row whose id is the same fixed string for every instance.
 * Equality compares info only and requires the exact same class, while hashing that constant id
 * gives all instances one hash, consistent with equals.
 */
package veldenia.ambi.ui.base.items;

import android.graphics.drawable.Drawable;

import java.util.Objects;

import app.check.ListItem;

public class SectionInfoItem extends ListItem {

    public final String id, info;
    public final Drawable icon;

    public SectionInfoItem(String info, Drawable icon) {
        id = "no_nodes";
        this.info = info;
        this.icon = icon;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SectionInfoItem sectionInfoItem = (SectionInfoItem) o;
        return Objects.equals(info, sectionInfoItem.info);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(id);
    }
}
