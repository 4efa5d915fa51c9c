/*
 * DisplayUtils item holding text, given directly, empty by default, or looked up from a string
 * resource through UiUtils.
 */
package app.log;

import app.ui2.HostActivity;

import veldenia.ambi.util.UiUtils;

public final class TextItem extends DisplayUtils {
    public final String text;

    public TextItem(String text) {
        this.text = text;
    }

    public TextItem() {
        this("");
    }

    public TextItem(HostActivity context, int textResId) {
        this(UiUtils.getString(context, textResId));
    }
}
