/*
 * Extends BaseUnitItem with a member count, a depth and a member list, all stored as given. equals
 * runs the base check first, then compares the member list, memberCount and depth in that order.
 */
package veldenia.ambi.ui.main.devices.items;

import app.recyclerview.SpacingItemDecoration;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.model.Edge;

import gesture.DragListenerHolder;

public class GroupItem extends BaseUnitItem {

    public final int memberCount;
    public final int depth;

    /**
     * Raw List holding the caller's ArrayList itself, with no copy, so later changes to that list
     * show through this item.
     */
    public final List members;

    public GroupItem(String name, int badgeCount, int memberCount, int depth, String label, int order, float ratio, Drawable icon, Edge alignment, boolean enabled, View.OnClickListener clickListener, float alpha, DragListenerHolder selectionListener, View.OnDragListener dragListener, ArrayList members, SpacingItemDecoration itemData) {
        super(name, badgeCount, label, order, ratio, icon, alignment, enabled, clickListener, alpha, selectionListener, dragListener, itemData);
        this.memberCount = memberCount;
        this.depth = depth;
        this.members = members;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) return true;

        if (!(object instanceof GroupItem)) return false;
        if (!super.equals(object)) return false;

        GroupItem cmp = (GroupItem) object;

        // members must be non-null, or this throws NullPointerException. List equality is
        // element-wise and order-sensitive, so [a, b] and [b, a] differ.
        if (!members.equals(cmp.members)) return false;
        if (memberCount != cmp.memberCount) return false;
        if (depth != cmp.depth) return false;

        return true;
    }


}
