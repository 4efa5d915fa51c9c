/*
 * Models a switch row with a title, a color filter, an Integer id, the on/off value, an enabled
 * flag and an OnCheckedChangeListener. The single constructor always sets hasIcon to true.
 */
package veldenia.ambi.ui.base.items;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.widget.CompoundButton;

import java.util.Objects;

import app.check.ListItem;

public class SwitchItem extends ListItem {

    public final String title;
    public final ColorFilter colorFilter;

    public final Integer id;

    public final boolean value, enabled, hasIcon;

    public final CompoundButton.OnCheckedChangeListener listener;

    public SwitchItem(LightingColorFilter colorFilter, Integer id, String title,
                      boolean value, boolean enabled, CompoundButton.OnCheckedChangeListener listener) {
        this.colorFilter = colorFilter;
        this.id = id;
        this.title = title;
        this.value = value;
        this.enabled = enabled;
        hasIcon = true;
        this.listener = listener;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof SwitchItem))
            return false;
        SwitchItem item = (SwitchItem) object;
        // Equality covers value, enabled, hasIcon, color filter and title, leaving id and listener
        // out; flipping value gives an unequal item whose title-based hash stays the same.
        return value == item.value &&
                enabled == item.enabled &&
                hasIcon == item.hasIcon &&
                Objects.equals(colorFilter, item.colorFilter) &&
                Objects.equals(title, item.title);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(title);
    }
}
