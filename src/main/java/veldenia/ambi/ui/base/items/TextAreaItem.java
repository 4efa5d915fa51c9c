/*
 * Holds a title, a value and a TextChangeListener for a text row; the constructor fixes resourceId
 * to one constant and filters to null.
 */
package veldenia.ambi.ui.base.items;

import app.recyclerview.TextChangeListener;

import android.text.InputFilter;

import java.util.Objects;

import app.check.ListItem;

public class TextAreaItem extends ListItem {

    public final int resourceId;

    public final String title, value;

    public final InputFilter[] filters;

    public final TextChangeListener listener;

    public TextAreaItem(String title, String value, TextChangeListener listener) {
        resourceId = 2131821057;
        this.title = title;
        this.value = value;
        filters = null;
        this.listener = listener;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof TextAreaItem))
            return false;
        TextAreaItem item = (TextAreaItem) object;
        // Because resourceId is the same constant for every instance, equality in effect depends
        // on title alone and all items share one hash; value and listener do not count.
        return resourceId == item.resourceId &&
                Objects.equals(title, item.title);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(resourceId);
    }
}
