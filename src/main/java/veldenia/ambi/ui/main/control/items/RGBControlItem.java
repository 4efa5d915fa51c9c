/*
 * Immutable list row data for an RGB control: an id, color values, a color mode, a picker
 * dispatcher and a list of colors.
 */
package veldenia.ambi.ui.main.control.items;

import app.actions.TaggedDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.check.ListItem;

public class RGBControlItem extends ListItem {

    public final String id;
    public final float[] colorValues;

    public final int colorMode;
    public final TaggedDispatcher colorPicker;
    public final List colorList;

    /**
     * rgbValues becomes colorValues and picker becomes colorPicker; the array and list are stored
     * as given, not copied.
     */
    public RGBControlItem(String id, float[] rgbValues, int colorMode, TaggedDispatcher picker, ArrayList colors) {
        this.id = id;
        this.colorValues = rgbValues;
        this.colorMode = colorMode;
        this.colorPicker = picker;
        this.colorList = colors;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RGBControlItem item = (RGBControlItem) o;
        // Equality needs the same colorMode, colorValues equal element by element, and colorList
        // equal through List.equals, which also compares order; id and colorPicker are left out.
        return this.colorMode == item.colorMode && Arrays.equals(this.colorValues, item.colorValues) && Objects.equals(this.colorList, item.colorList);
    }

    @Override
    public final int hashCode() {
        // The hash is taken from id alone.
        return Objects.hash(id);
    }
}
