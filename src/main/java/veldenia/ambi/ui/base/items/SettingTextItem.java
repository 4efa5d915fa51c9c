/*
 * Models an editable text setting with a key, title, value and TextChangeListener. The one
 * constructor sets inputType to 3, leaves icon, colorFilter and filters null and readOnly false,
 * so every instance shares those values. Equality checks readOnly, color filter, key, title and
 * input type, but not value or listener; hashing uses key, which equals also checks.
 */
package veldenia.ambi.ui.base.items;

import app.recyclerview.TextChangeListener;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;

import java.util.Objects;

import app.check.ListItem;

public class SettingTextItem extends ListItem {
    public final int inputType;

    public final String title;
    public final String value;

    public final Drawable icon;
    public final ColorFilter colorFilter;
    public final String key;

    public final boolean readOnly;

    public final InputFilter[] filters;

    public final TextChangeListener listener;

    public SettingTextItem(String key, String title, String value, TextChangeListener listener) {
        this.key = key;
        this.title = title;
        this.value = value;
        inputType = 3;
        icon = null;
        colorFilter = null;
        readOnly = false;
        filters = null;
        this.listener = listener;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof SettingTextItem))
            return false;
        SettingTextItem item = (SettingTextItem) object;
        // Since value is left out, an item whose text changed still equals the earlier one with
        // the same key and title.
        return readOnly == item.readOnly &&
                Objects.equals(colorFilter, item.colorFilter) &&
                Objects.equals(key, item.key) &&
                Objects.equals(title, item.title) &&
                inputType == item.inputType;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(key);
    }
}
