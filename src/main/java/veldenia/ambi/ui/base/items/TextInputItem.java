/*
 * Holds a hint, input filters and a listener for a text input row, with inputType fixed to
 * InputType.TYPE_CLASS_TEXT.
 */
package veldenia.ambi.ui.base.items;

import app.ui.listeners.ItemTextListener;

import app.recyclerview.TextChangeListener;

import android.text.InputFilter;
import android.text.InputType;

import java.util.Objects;

import app.check.ListItem;

public class TextInputItem extends ListItem {
    public final int inputType;

    public final String hint;

    public final InputFilter[] filters;

    public final TextChangeListener listener;

    /**
     * The ItemTextListener argument is stored in a TextChangeListener field, so that type must be
     * assignable to it.
     */
    public TextInputItem(String hint, InputFilter[] filters, ItemTextListener listener) {
        inputType = InputType.TYPE_CLASS_TEXT;
        this.hint = hint;
        this.filters = filters;
        this.listener = listener;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof TextInputItem))
            return false;
        TextInputItem item = (TextInputItem) object;
        // With inputType constant, equality reduces to the hint and all instances share one hash;
        // filters and listener are ignored.
        return inputType == item.inputType &&
                Objects.equals(hint, item.hint);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(inputType);
    }
}
