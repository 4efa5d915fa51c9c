/*
 * Models a section header that carries a button, made of int title, description and icon values, a
 * caption, an enabled flag and a CallbackAdapter2 listener. Equality uses every field except the
 * listener, and hashing uses title only.
 */
package veldenia.ambi.ui.base.items;

import veldenia.ambi.pages.CallbackAdapter2;

import java.util.Objects;

import app.check.ListItem;

public class SectionHeaderButtonItem extends ListItem {
    public final String caption;
    public final int description, icon, title;
    public final boolean enabled;

    public final CallbackAdapter2 listener;

    public SectionHeaderButtonItem(int title, String caption,
                                   int description, int icon, boolean enabled,
                                   CallbackAdapter2 listener) {
        this.title = title;
        this.caption = caption;

        this.description = description;
        this.icon = icon;

        this.enabled = enabled;
        this.listener = listener;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object)
            return true;
        // Using getClass() instead of instanceof means an instance of any subclass never equals a
        // plain SectionHeaderButtonItem, even with matching fields.
        if (object == null || getClass() != object.getClass())
            return false;
        SectionHeaderButtonItem item = (SectionHeaderButtonItem) object;
        // Title, description, icon, enabled and caption are compared.
        return title == item.title && description == item.description && icon == item.icon && enabled == item.enabled &&
                Objects.equals(caption, item.caption);
    }

    @Override
    public final int hashCode() {
        // Title is also compared in equals, so equal items share a hash.
        return Objects.hash(title);
    }
}
