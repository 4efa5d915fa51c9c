/*
 * Describes a setting row: a color filter, optional icon and far values, a rotate animation,
 * enabled and selected flags, a key, an order, a description, a float distance and a ViewBinder
 * listener, all assigned once in the constructor. Equality compares the flags, order, distance,
 * color filter, key and description; hashing uses key alone, which equals also checks.
 */
package veldenia.ambi.ui.base.items;

import app.recyclerview.ViewBinder;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import java.util.Objects;

import app.check.ListItem;

public class SettingItem extends ListItem {

    public final int order;
    public final boolean enabled, selected;

    public final Animation animation;
    public final ColorFilter colorFilter;

    public final Integer icon, far;

    public final String key;

    public final String description;
    public final float distance;

    public final ViewBinder listener;

    /**
     * The parameters are typed as LightingColorFilter and RotateAnimation, but the fields store
     * them as the wider ColorFilter and Animation types.
     */
    public SettingItem(LightingColorFilter colorFilter, Integer icon, RotateAnimation animation,
                       boolean enabled, Integer far, boolean selected, String key,
                       int order, String description, float distance, ViewBinder listener) {
        this.colorFilter = colorFilter;
        this.icon = icon;
        this.animation = animation;
        this.far = far;
        this.enabled = enabled;
        this.selected = selected;
        this.key = key;
        this.order = order;
        this.description = description;
        this.distance = distance;
        this.listener = listener;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof SettingItem))
            return false;
        SettingItem item = (SettingItem) object;
        // Distance counts as equal within 0.1, so 2.00 and 2.05 match; icon, far, animation and
        // listener take no part in equality.
        return enabled == item.enabled &&
                order == item.order &&
                selected == item.selected &&
                Math.abs(item.distance - distance) < 0.1f &&
                Objects.equals(colorFilter, item.colorFilter) &&
                Objects.equals(key, item.key) &&
                Objects.equals(description, item.description);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(key);
    }
}
