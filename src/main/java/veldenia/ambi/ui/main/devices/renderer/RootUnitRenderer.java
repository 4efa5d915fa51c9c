/*
 * Renders a RootItem into a UnitView built with P1_2.n. bind sets the image, background and label.
 * The delete icon, count badge and the two level controls are shown only as the item's enabled,
 * expanded, locked and visible flags say. The indicator, banner and progress are always hidden and
 * the item list is always cleared. When deletion is enabled with a listener, the view cast from
 * binding.q gets the TouchDelegate returned by createTouchDelegate on the view from binding.r.
 */
package veldenia.ambi.ui.main.devices.renderer;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import veldenia.ambi.core.view.UnitView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.devices.items.RootItem;

import com.google.android.gms.internal.measurement.P1_2;

import java.util.Collections;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class RootUnitRenderer extends Renderer<RootItem> {
    public P1_2 binding;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        binding = P1_2.n(inflater, parent);
        return (UnitView) binding.q;
    }

    @Override
    public final void bind(ViewHolder holder, Object o) {
        RootItem item = (RootItem) o;
        BitmapDrawable thumbnail = item.thumbnail;
        ((UnitView) binding.r).setImage(thumbnail);
        ((UnitView) binding.r).setImagePadding(item.columns);
        ((UnitView) binding.r).setImageBorder(0.0F);
        ((UnitView) binding.r).setBackgroundStyle(item.badgeCount, item.rows, item.padding);

        ((UnitView) binding.r).setLabel(item.label);
        ((UnitView) binding.r).setLabelAlpha(item.ratio);
        ((UnitView) binding.r).setLabelVisible(true);
        ((UnitView) binding.r).setDeleteIcon(item.icon);
        ((UnitView) binding.r).setDeletePosition(item.alignment);
        ((UnitView) binding.r).setDeleteVisible(item.enabled);

        // Both conditions are needed: a visible delete icon with a null listener gets no delegate.
        // The else branch clears both the listener and the delegate, so a reused view keeps
        // neither from its previous item.
        if (item.enabled && item.clickListener != null) {
            ((UnitView) binding.r).setDeleteListener(item.clickListener);
            UnitView root = (UnitView) binding.q;
            root.setTouchDelegate(((UnitView) binding.r).createTouchDelegate(root));
        } else {
            ((UnitView) binding.r).setDeleteListener(null);
            ((UnitView) binding.q).setTouchDelegate(null);
        }

        ((UnitView) binding.r).setCountText(item.path);
        ((UnitView) binding.r).setCountTextColor(item.depth);
        ((UnitView) binding.r).setCountBackground(item.overlay);
        ((UnitView) binding.r).setCountPosition(item.overlayAlignment);
        ((UnitView) binding.r).setCountVisible(item.expanded);

        ((UnitView) binding.r).setHorizontalControlLevel(item.zoom);
        ((UnitView) binding.r).setHorizontalControlVisible(item.locked);
        ((UnitView) binding.r).setVerticalControlLevel(item.scrollOffset);
        ((UnitView) binding.r).setVerticalControlVisible(item.visible);

        ((UnitView) binding.r).setAlpha(item.alpha);
        int padding = item.itemData.spacing;
        ((UnitView) binding.r).setPadding(padding, padding, padding, padding);
        ((UnitView) binding.r).setIndicatorVisible(false);
        ((UnitView) binding.r).setBannerVisible(false);
        ((UnitView) binding.r).setItems(Collections.emptyList());
        ((UnitView) binding.r).setProgressVisible(false);
        ((UnitView) binding.r).setTouchHandler(item.selectionListener, false);
        ((UnitView) binding.r).setOnDragListener(item.dragListener);
    }
}
