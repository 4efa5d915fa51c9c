/*
 * Holds a chart label's placement, size, colour, text size and name, and formats values with its
 * pattern in the US locale.
 */
package app.model;

import java.util.Locale;

public class ChartLabel {
    public int color = -986896;
    public String format;
    public float height;
    public String name;
    public float posX;
    public float posY;
    public int textSize = 11;
    public float width;

    public String formatValue(float f) {
        return String.format(Locale.US, this.format, Float.valueOf(f));
    }
}
