/*
 * Carries a progress row's text and a visible flag, both fixed at construction.
 */
package veldenia.ambi.ui.base.items;

import java.util.Objects;

import app.check.ListItem;

public class ProgressItem extends ListItem{
    public final boolean visible;
    public final String text;

    public ProgressItem(String text, boolean visible) {
        this.visible = visible;
        this.text = text;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof ProgressItem))
            return false;
        ProgressItem headerItem = (ProgressItem) object;
        // Only text decides equality, so changing visible alone still yields an equal item; the
        // constant hash stays consistent with that.
        return Objects.equals(text, headerItem.text);
    }

    @Override
    public final int hashCode() {
        return Objects.hash("ProgressItemId");
    }
}
