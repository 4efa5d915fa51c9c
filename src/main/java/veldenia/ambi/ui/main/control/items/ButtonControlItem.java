/*
 * Immutable list row data for a button control: an id, a title, a subtitle and optional click and
 * touch listeners.
 */
package veldenia.ambi.ui.main.control.items;

import android.view.View;

import androidx.annotation.Nullable;

import veldenia.ambi.pages.RoleInfoClickListener;

import java.util.Objects;

import app.check.ListItem;

public class ButtonControlItem extends ListItem {

    public final String id;
    public final String title;
    public final String subtitle;
    public final @Nullable
    View.OnClickListener clickListener;
    public final @Nullable
    View.OnTouchListener touchListener;

    /**
     * The click listener arrives as a RoleInfoClickListener and is stored as a plain
     * View.OnClickListener, and touchAction becomes touchListener; none of them is checked for
     * null.
     */
    public ButtonControlItem(String id, String title, RoleInfoClickListener clickListener, String subtitle, View.OnTouchListener touchAction) {
        this.id = id;
        this.title = title;
        this.clickListener = clickListener;
        this.subtitle = subtitle;
        this.touchListener = touchAction;
    }

    @Override
    public final boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ButtonControlItem item = (ButtonControlItem) o;
        // Two items are equal when title and subtitle match; id and both listeners are not
        // compared.
        return Objects.equals(this.title, item.title) && Objects.equals(this.subtitle, item.subtitle);
    }

    @Override
    public final int hashCode() {
        // The hash is taken from id alone.
        return Objects.hash(id);
    }
}
