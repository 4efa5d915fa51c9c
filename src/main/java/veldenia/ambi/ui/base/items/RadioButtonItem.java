/*
 * Describes a selectable radio row with a title, a description, a float power, a selected flag and
 * a ViewBinder listener. Equality compares every field except the listener, and the hash uses
 * title alone, which equals also checks.
 */
package veldenia.ambi.ui.base.items;

import app.recyclerview.ViewBinder;

import java.util.Objects;

import app.check.ListItem;

public class RadioButtonItem extends ListItem {

    public final ViewBinder listener;
    public final String title;
    public final String description;
    public final float power;
    public final boolean selected;

    public RadioButtonItem(String title, String description, float power, boolean selected, ViewBinder listener) {
        this.title = title;
        this.description = description;
        this.power = power;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof RadioButtonItem))
            return false;
        RadioButtonItem item = (RadioButtonItem) object;
        // Power counts as equal when the two values differ by less than 0.1, so 0.50 and 0.58
        // match while 0.50 and 0.65 do not.
        return Math.abs(item.power - power) < 0.1f &&
                selected == item.selected &&
                Objects.equals(title, item.title) &&
                Objects.equals(description, item.description);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(title);
    }
}
