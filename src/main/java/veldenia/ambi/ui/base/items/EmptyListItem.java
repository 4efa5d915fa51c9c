/*
 * Holds the content of an empty-state row: a drawable, a message number, text, subtext, a list and
 * a click listener, all set once in the constructor. Equality rests only on text and subtext, and
 * the hash code is one fixed value for every instance.
 */
package veldenia.ambi.ui.base.items;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;
import java.util.Objects;

import app.check.ListItem;

public class EmptyListItem extends ListItem {
    public final List list;
    public final int message;
    public final String text;
    public final String subtext;
    public final Drawable drawable;

    public final View.OnClickListener onClickListener;

    public EmptyListItem(Drawable drawable, int message,
                         String text, List list, String subtext,
                         View.OnClickListener onClickListener) {
        this.message = message;
        this.drawable = drawable;
        this.text = text;
        this.list = list;
        this.subtext = subtext;
        this.onClickListener = onClickListener;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EmptyListItem)) {
            return false;
        }
        EmptyListItem that = (EmptyListItem) o;
        // Drawable, message, list and listener play no part, so two items with equal text and
        // subtext but different drawables count as equal.
        return Objects.equals(text, that.text) &&
                Objects.equals(subtext, that.subtext);
    }

    @Override
    public final int hashCode() {
        return Objects.hash("EmptyListItemId");
    }
}
