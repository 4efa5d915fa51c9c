package veldenia.ambi.ui.main.control.items;

import java.util.Arrays;
import java.util.Objects;

import app.actions.TaggedDispatcher;
import app.check.ListItem;

/**
 * List item for an XY (colour point) control: the current x and y and the dispatcher that applies
 * a picked point.
 */
public class XYControlItem extends ListItem {

    public final String id;
    public final float[] values;
    public final TaggedDispatcher picker;

    public XYControlItem(String id, float[] values, TaggedDispatcher picker) {
        this.id = id;
        this.values = values;
        this.picker = picker;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        XYControlItem item = (XYControlItem) o;
        // picker is ignored; the id and the values decide.
        return Objects.equals(this.id, item.id) && Arrays.equals(this.values, item.values);
    }

    @Override
    public final int hashCode() {
        // The hash depends on id alone.
        return Objects.hash(id);
    }
}
