/*
 * Device-list row for a nearby unit. It adds a thumbnail, color filter, signal, rssi, channel,
 * address, group, a badge drawable with its alignment, and distance to BaseUnitItem. Like
 * AllUnitItem, it passes a null icon, Edge.START, enabled false and a null click listener to the
 * base. equals needs the base fields to match first. thumbnail, colorFilter, badge and
 * badgeAlignment never take part in the comparison.
 */
package veldenia.ambi.ui.main.devices.items;

import app.recyclerview.SpacingItemDecoration;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import app.model.Edge;

import gesture.DragListenerHolder;

public class NearbyUnitItem extends BaseUnitItem {

    public final BitmapDrawable thumbnail;
    public final ColorFilter colorFilter;
    public final int signal;
    public final int rssi;
    public final int channel;

    public final String address;
    public final int group;

    public final Drawable badge;
    public final Edge badgeAlignment;
    public final float distance;

    public NearbyUnitItem(String name, BitmapDrawable thumbnail, LightingColorFilter colorFilter, int signal, int rssi, int badgeCount, int channel, String label, int order, float ratio, String address, int group, Drawable badge, Edge badgeAlignment, float distance, float alpha, DragListenerHolder selectionListener, View.OnDragListener dragListener, SpacingItemDecoration itemData) {
        super(name, badgeCount, label, order, ratio, null, Edge.START, false, null, alpha, selectionListener, dragListener, itemData);
        this.thumbnail = thumbnail;
        this.colorFilter = colorFilter;
        this.signal = signal;
        this.rssi = rssi;
        this.channel = channel;
        this.address = address;
        this.group = group;
        this.badge = badge;
        this.badgeAlignment = badgeAlignment;
        this.distance = distance;
    }

    @Override
    public final boolean equals(Object object) {

        if (this == object) return true;
        if (!(object instanceof NearbyUnitItem)) return false;
        // A differing ratio, alpha, enabled flag or label is rejected here, before any field below
        // is read.
        if (!super.equals(object)) return false;

        NearbyUnitItem cmp = (NearbyUnitItem) object;

        // address uses TextUtils.equals, so two null addresses match. distance is matched within
        // 1e-8, so 2.5f and the next float, about 2.5000002f, count as different.
        return signal == cmp.signal &&
                rssi == cmp.rssi &&
                channel == cmp.channel &&
                TextUtils.equals(address, cmp.address) &&
                group == cmp.group &&
                Math.abs(cmp.distance - distance) < 0.00000001f;
    }
}
