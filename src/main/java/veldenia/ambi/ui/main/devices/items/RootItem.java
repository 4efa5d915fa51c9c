/*
 * Row data for a root entry. It adds grid size, padding, path, depth, an overlay drawable with its
 * alignment, zoom, scroll offset and the expanded, locked and visible flags to BaseUnitItem.
 * Unlike AllUnitItem and NearbyUnitItem, it passes the caller's icon, alignment, enabled flag and
 * click listener to the base. equals runs the base check, then a chain of early returns over its
 * own fields.
 */
package veldenia.ambi.ui.main.devices.items;

import app.recyclerview.SpacingItemDecoration;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.util.Objects;

import app.model.Edge;

import gesture.DragListenerHolder;

public class RootItem extends BaseUnitItem {

    public final BitmapDrawable thumbnail;
    public final int columns;
    public final int rows;
    public final int padding;
    public final String path;
    public final int depth;
    public final Drawable overlay;
    public final Edge overlayAlignment;
    public final boolean expanded;
    public final float zoom;
    public final boolean locked;
    public final float scrollOffset;
    public final boolean visible;

    public RootItem(String name, BitmapDrawable thumbnail, int columns, int badgeCount, int rows, int padding, String label, int order, float ratio, Drawable icon, Edge alignment, boolean enabled, View.OnClickListener clickListener, String path, int depth, Drawable overlay, Edge overlayAlignment, boolean expanded, float zoom, boolean locked, float scrollOffset, boolean visible, float alpha, DragListenerHolder selectionListener, View.OnDragListener dragListener, SpacingItemDecoration itemData) {
        super(name, badgeCount, label, order, ratio, icon, alignment, enabled, clickListener, alpha, selectionListener, dragListener, itemData);
        this.thumbnail = thumbnail;
        this.columns = columns;
        this.rows = rows;
        this.padding = padding;
        this.path = path;
        this.depth = depth;
        this.overlay = overlay;
        this.overlayAlignment = overlayAlignment;
        this.expanded = expanded;
        this.zoom = zoom;
        this.locked = locked;
        this.scrollOffset = scrollOffset;
        this.visible = visible;
    }

    @Override
    public final boolean equals(Object object) {

        if (this == object) return true;
        if (!(object instanceof RootItem)) return false;
        if (!super.equals(object)) return false;

        RootItem cmp = (RootItem) object;

        // Each check returns false at the first differing field. thumbnail and columns are not
        // checked, so rows that differ only there compare equal.
        if (depth != cmp.depth) return false;
        if (expanded != cmp.expanded) return false;
        if (rows != cmp.rows) return false;
        if (padding != cmp.padding) return false;
        // Written as a negation so that a NaN zoom, for which the comparison is false, also
        // returns false; scrollOffset below works the same way.
        if (!(Math.abs(cmp.zoom - zoom) < 0.00000001f)) return false;
        if (locked != cmp.locked) return false;
        if (!(Math.abs(cmp.scrollOffset - scrollOffset) < 0.00000001f)) return false;
        if (visible != cmp.visible) return false;
        // TextUtils.equals treats two null paths as equal.
        if (!TextUtils.equals(path, cmp.path)) return false;
        // Null-tolerant; when both overlays are non-null it uses the overlay Drawable's own
        // equals.
        if (!Objects.equals(overlay, cmp.overlay)) return false;
        // Enum constants are singletons, so a reference comparison is enough here.
        if (overlayAlignment != cmp.overlayAlignment) return false;

        return true;
    }

}
