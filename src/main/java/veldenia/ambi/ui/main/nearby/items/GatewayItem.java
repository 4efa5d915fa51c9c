/*
 * Holds the fixed values for one gateway row, which GatewayRenderer draws into the same cell
 * layout the device rows use. equals compares the address, both colours, the icon filter, the
 * title and the subtitle, and ignores type and icon. Because address takes part in both equals and
 * hashCode, equal items share a hash.
 */
package veldenia.ambi.ui.main.nearby.items;

import app.recyclerview.ViewBinder;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;

import app.hue.HueGateway;

import java.util.Objects;

import app.check.ListItem;

public class GatewayItem extends ListItem {
    public final String address;
    public final HueGateway type;

    public final Bitmap icon;
    public final ColorFilter iconFilter;

    public final String title;
    public final int titleColor;

    public final String subtitle;
    /**
     * Colour for subtitle, which GatewayRenderer shows in the cell's status slot rather than its
     * subtitle slot.
     */
    public final int statusColor;

    /**
     * Assigned after construction. When it is null, the renderer shows no end arrow.
     */
    public ViewBinder clickListener;

    /**
     * titleLabelColor and statusTextColor are stored as titleColor and statusColor.
     */
    public GatewayItem(String address, HueGateway type, Bitmap icon, LightingColorFilter iconFilter, String title, int titleLabelColor, String subtitle, int statusTextColor) {
        this.address = address;
        this.type = type;

        this.icon = icon;
        this.iconFilter = iconFilter;

        this.title = title;
        this.titleColor = titleLabelColor;

        this.subtitle = subtitle;
        this.statusColor = statusTextColor;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof GatewayItem that)) {
            return false;
        }

        // iconFilter goes through Objects.equals, so two separate filter objects match only if the
        // filter class defines equality that way.
        return !(this.titleColor != that.titleColor || this.statusColor != that.statusColor || !Objects.equals(this.address, that.address) || !Objects.equals(this.iconFilter, that.iconFilter) || !Objects.equals(this.title, that.title) || !Objects.equals(this.subtitle, that.subtitle));
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.address);
    }
}
