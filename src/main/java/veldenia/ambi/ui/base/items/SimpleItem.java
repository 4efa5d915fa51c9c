package veldenia.ambi.ui.base.items;

import java.util.Objects;

import app.check.ListItem;
import app.recyclerview.ViewBinder;

/**
 * A single line of text in a given colour; a tap goes to listener with the row.
 */
public class SimpleItem extends ListItem {
    public final CharSequence text;
    public final int textColor;
    public final ViewBinder listener;

    public SimpleItem(CharSequence text, int textColor, ViewBinder listener) {
        this.text = text;
        this.textColor = textColor;
        this.listener = listener;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SimpleItem)) return false;
        SimpleItem item = (SimpleItem) o;
        // The listener is left out.
        return this.textColor == item.textColor && Objects.equals(String.valueOf(this.text), String.valueOf(item.text));
    }

    @Override
    public final int hashCode() {
        return Objects.hash(String.valueOf(text));
    }
}
