/*
 * Turns a picker index into a frequency label, 2403 + 2·i MHz, so index 3 reads "2409 MHz".
 */
package veldenia.ambi.pages;

import android.widget.NumberPicker;

import java.util.Locale;

public final class ChannelFormatter implements NumberPicker.Formatter {
    @Override
    public final String format(int i) {
        int mhz = (i * 2) + 2403;
        Locale locale = Locale.US;
        return mhz + " MHz";
    }
}
