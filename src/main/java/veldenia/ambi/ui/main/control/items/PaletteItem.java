/*
 * Immutable list row data for a palette entry: a color index, a brightness, a color value array
 * and a MultiHolder.
 */
package veldenia.ambi.ui.main.control.items;

import veldenia.ambi.pages.MultiHolder;

import java.util.Arrays;
import java.util.Objects;

import app.check.ListItem;

public class PaletteItem extends ListItem {


    public final int colorIndex;

    public final int brightness;

    /**
     * The array passed to the constructor is stored as it is, so later writes to it by the caller
     * show up in this item.
     */
    public final float[] colorValues;

    public final MultiHolder palette;

    public PaletteItem(int colorIndex, int brightness, float[] colorValues, MultiHolder palette) {
        this.colorIndex = colorIndex;
        this.brightness = brightness;
        this.colorValues = colorValues;
        this.palette = palette;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PaletteItem that = (PaletteItem) o;
        // Equality needs equal brightness and colorValues equal element by element; colorIndex and
        // palette are not compared.
        return this.brightness == that.brightness && Arrays.equals(this.colorValues, that.colorValues);
    }

    @Override
    public final int hashCode() {
        // The hash is taken from colorIndex alone.
        return Objects.hash(colorIndex);
    }
}
