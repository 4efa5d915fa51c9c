/*
 * Row data for a single unit, the subclass of BaseUnitItem with the most fields. It adds a
 * thumbnail, index, size, flags, a status icon with its alignment, serial, level, mode,
 * brightness, a channel list and several state flags. Every base field, including icon and click
 * listener, comes from the caller. equals runs the base comparison, then one long && chain over
 * its own fields that stops at the first mismatch.
 */
package veldenia.ambi.ui.main.devices.items;

import app.recyclerview.SpacingItemDecoration;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import app.model.Edge;

import gesture.DragListenerHolder;

public class UnitItem extends BaseUnitItem {

    public final BitmapDrawable thumbnail;
    public final int index;
    public final int width;
    public final int height;
    public final int flags;
    public final Drawable statusIcon;
    public final Edge statusAlignment;
    public final boolean online;
    public final String serial;
    public final float level;
    public final int mode;
    public final boolean dimmable;
    public final float brightness;
    public final boolean paired;
    /**
     * Raw List stored with no copy. equals calls channels.equals, so this must be non-null.
     */
    public final List channels;
    public final boolean powered;
    public final boolean locatable;
    public final boolean ready;

    /**
     * Parameter order differs from field order. badgeCount sits between width and height, and
     * alpha comes between locatable and ready, so check the position of each argument when
     * calling.
     */
    public UnitItem(String name, BitmapDrawable thumbnail, int index, int width, int badgeCount, int height, int flags, String label, int order, float ratio, Drawable icon, Edge alignment, boolean enabled, View.OnClickListener clickListener, Drawable statusIcon, Edge statusAlignment, boolean online, String serial, float level, int mode, boolean dimmable, float brightness, boolean paired, List channels, boolean powered, boolean locatable, float alpha, boolean ready, DragListenerHolder selectionListener, View.OnDragListener dragListener, SpacingItemDecoration itemData) {
        super(name, badgeCount, label, order, ratio, icon, alignment, enabled, clickListener, alpha, selectionListener, dragListener, itemData);
        this.thumbnail = thumbnail;
        this.index = index;
        this.width = width;
        this.height = height;
        this.flags = flags;
        this.statusIcon = statusIcon;
        this.statusAlignment = statusAlignment;
        this.online = online;
        this.serial = serial;
        this.level = level;
        this.mode = mode;
        this.dimmable = dimmable;
        this.brightness = brightness;
        this.paired = paired;
        this.channels = channels;
        this.powered = powered;
        this.locatable = locatable;
        this.ready = ready;
    }

    @Override
    public final boolean equals(Object object) {

        if (this == object) return true;
        if (!(object instanceof UnitItem)) return false;
        // The base fields ratio, enabled, alpha and label must match before any UnitItem field is
        // read.
        if (!super.equals(object)) return false;

        UnitItem cmp = (UnitItem) object;

        // width, thumbnail and statusIcon are not compared. level and brightness use the 1e-8
        // tolerance, so a NaN in either never matches. channels is compared element by element in
        // order. serial goes through TextUtils.equals, so two null serials match.
        return index == cmp.index &&
                height == cmp.height &&
                flags == cmp.flags &&
                online == cmp.online &&
                Math.abs(cmp.level - level) < 0.00000001f &&
                mode == cmp.mode &&
                dimmable == cmp.dimmable &&
                Math.abs(cmp.brightness - brightness) < 0.00000001f &&
                paired == cmp.paired &&
                channels.equals(cmp.channels) &&
                powered == cmp.powered &&
                locatable == cmp.locatable &&
                ready == cmp.ready &&
                statusAlignment == cmp.statusAlignment &&
                TextUtils.equals(serial, cmp.serial);

    }

}
