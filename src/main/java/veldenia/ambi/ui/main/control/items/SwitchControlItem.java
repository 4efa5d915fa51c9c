/*
 * Immutable list row data for a switch control: an id, a title, a checked flag and optional click
 * and checked-change listeners.
 */
package veldenia.ambi.ui.main.control.items;

import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import veldenia.ambi.pages.CheckedChangeListener;
import veldenia.ambi.pages.RoleInfoClickListener;

import java.util.Objects;

import app.check.ListItem;

public class SwitchControlItem extends ListItem {

    public final String id;
    public final String title;

    public final boolean checked;

    public final @Nullable
    View.OnClickListener clickListener;
    public final @Nullable
    CompoundButton.OnCheckedChangeListener checkedChangeListener;

    /**
     * The RoleInfoClickListener is stored as a View.OnClickListener and the CheckedChangeListener
     * as a CompoundButton.OnCheckedChangeListener; neither is checked for null.
     */
    public SwitchControlItem(String id, String title, RoleInfoClickListener clickListener, boolean checked, CheckedChangeListener listener) {
        this.id = id;
        this.title = title;
        this.clickListener = clickListener;
        this.checked = checked;
        this.checkedChangeListener = listener;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SwitchControlItem item = (SwitchControlItem) o;
        // Equality compares checked and title; id and both listeners are not compared.
        return this.checked == item.checked && Objects.equals(this.title, item.title);
    }

    @Override
    public final int hashCode() {
        // The hash is taken from id alone.
        return Objects.hash(id);
    }
}
