/*
 * Renders a GroupItem into a GroupView. The member list goes to the view's adapter, and the group
 * name becomes the view's transition name. The background, label, delete icon, alpha, padding and
 * gesture and drag listeners all follow the item. createView passes the inflated root GroupView as
 * both view arguments of a MultiHolder and stores it. bind reads the holder's primary and
 * secondary views, so it needs createView to have run first.
 */
package veldenia.ambi.ui.main.devices.renderer;


import app.bluetooth.gatt.DeviceAction;
import androidx.core.view.ViewCompat;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import veldenia.ambi.core.view.FontFitTextView;
import veldenia.ambi.core.view.GroupView;
import veldenia.ambi.core.view.RoundedImageView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.pages.MultiHolder;
import veldenia.ambi.ui.main.devices.items.GroupItem;
import veldenia.ambi.util.UiUtils;

import java.util.WeakHashMap;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class GroupUnitRenderer extends Renderer<GroupItem> {
    public MultiHolder binding;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(2131493132, parent, false);
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        GroupView groupView = (GroupView) rootView;
        binding = new MultiHolder(groupView, 13, groupView);
        return groupView;
    }

    @Override
    public final void bind(ViewHolder holder, Object o) {
        GroupItem item = (GroupItem) o;
        String groupName = item.name;
        ((GroupView) binding.secondary).adapter.submitList(item.members);
        GroupView transitionView = (GroupView) binding.secondary;
        ViewCompat.setTransitionName(transitionView, groupName);

        GroupView groupView = (GroupView) binding.secondary;
        int color = UiUtils.getColor(groupView.getContext(), 2131099823);
        Drawable background = ((RoundedImageView) groupView.views.fourth).getBackground();

        // Fill, stroke and alpha can only be changed on a GradientDrawable; with any other
        // background type these three item values are ignored and the background stays unchanged.
        if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            gradientDrawable.setColor(item.badgeCount);
            // GradientDrawable.setStroke takes the width in pixels, so item.depth sets the border
            // thickness, and the color resolved above sets the border color.
            gradientDrawable.setStroke(item.depth, color);
            gradientDrawable.setAlpha(item.memberCount);
        }

        ((GroupView) binding.secondary).setLabel(item.label);
        ((GroupView) binding.secondary).setLabelTextColor(item.order);
        ((GroupView) binding.secondary).setLabelAlpha(item.ratio);

        FontFitTextView label = (FontFitTextView) ((GroupView) binding.secondary).views.third;
        // The label is made visible on every bind, whatever the item holds.
        label.setVisibility(View.VISIBLE);

        ((GroupView) binding.secondary).setDeleteIcon(item.icon);
        ((GroupView) binding.secondary).setDeletePosition(item.alignment);
        ((ImageView) ((GroupView) binding.secondary).views.first).setVisibility(item.enabled ? View.VISIBLE : View.GONE);

        // The icon's drawing rect is its own bounds; offsetDescendantRectToMyCoords shifts it into
        // the host's coordinates, where the TouchDelegate needs it. The rect is measured at bind
        // time, so before the first layout it has zero size. With deletion off or no listener,
        // both the listener and the delegate are cleared, so a reused view keeps neither.
        if (item.enabled && item.clickListener != null) {
            ((GroupView) binding.secondary).setDeleteListener(item.clickListener);
            GroupView host = (GroupView) binding.primary;
            GroupView deleteOwner = (GroupView) binding.secondary;
            // Extend the delete icon's touch area to the host view
            Rect rect = new Rect();
            ((ImageView) deleteOwner.views.first).getDrawingRect(rect);
            host.offsetDescendantRectToMyCoords((ImageView) deleteOwner.views.first, rect);
            host.setTouchDelegate(new TouchDelegate(rect, (ImageView) deleteOwner.views.first));
        } else {
            ((GroupView) binding.secondary).setDeleteListener(null);
            ((GroupView) binding.primary).setTouchDelegate(null);
        }

        ((GroupView) binding.secondary).setAlpha(item.alpha);
        int padding = item.itemData.spacing;
        ((GroupView) binding.secondary).setPadding(padding, padding, padding, padding);
        ((GroupView) binding.secondary).setGestureListener(item.selectionListener);
        ((GroupView) binding.secondary).setOnDragListener(item.dragListener);
    }
}
