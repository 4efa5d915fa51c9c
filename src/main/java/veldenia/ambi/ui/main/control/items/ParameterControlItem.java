/*
 * Immutable list row data for a parameter control: an id, a title, a subtitle and two optional
 * click listeners.
 */
package veldenia.ambi.ui.main.control.items;

import android.view.View;

import androidx.annotation.Nullable;

import veldenia.ambi.pages.RoleInfoClickListener;

import java.util.Objects;

import app.check.ListItem;

public class ParameterControlItem extends ListItem {

    public final String id;
    public final String title;
    public final String subtitle;
    public final @Nullable View.OnClickListener clickListener;
    public final @Nullable View.OnClickListener clickAction;

    /**
     * The RoleInfoClickListener is stored as the clickListener field, and the plain
     * View.OnClickListener as clickAction, so the two are kept apart.
     */
    public ParameterControlItem(String id, String title, RoleInfoClickListener clickListener, String subtitle, View.OnClickListener clickAction) {
        this.id = id;
        this.title = title;
        this.clickListener = clickListener;
        this.subtitle = subtitle;
        this.clickAction = clickAction;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ParameterControlItem item = (ParameterControlItem) o;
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
