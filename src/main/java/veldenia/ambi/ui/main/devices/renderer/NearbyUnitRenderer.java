/*
 * Renders a NearbyUnitItem into a UnitView built with P1_2.n and kept in the binding field. bind
 * sets the image, background and label, and shows a count badge whose text is the item's address,
 * with its own color, background and position. The indicator, delete, banner, both controls and
 * progress are hidden and the item list is cleared. The touch and drag listeners are replaced from
 * the item on every bind.
 */
package veldenia.ambi.ui.main.devices.renderer;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import veldenia.ambi.core.view.UnitView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.devices.items.NearbyUnitItem;

import com.google.android.gms.internal.measurement.P1_2;

import java.util.Collections;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class NearbyUnitRenderer extends Renderer<NearbyUnitItem> {
    public P1_2 binding;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        binding = P1_2.n(inflater, parent);
        return (UnitView) binding.q;
    }

    @Override
    public final void bind(ViewHolder holder, Object o) {
        NearbyUnitItem item = (NearbyUnitItem) o;
        BitmapDrawable thumbnail = item.thumbnail;
        ((UnitView) binding.r).setImage(thumbnail);
        ((UnitView) binding.r).setImageColor(item.colorFilter);
        ((UnitView) binding.r).setImageAlpha(item.signal);
        ((UnitView) binding.r).setImagePadding(item.rssi);
        ((UnitView) binding.r).setImageBorder(0.0F);

        UnitView unitView = (UnitView) binding.r;
        // The dimension is already in pixels and is rounded for the int parameter; Math.round
        // rounds halves up, so 10.5 becomes 11.
        float radius = unitView.getResources().getDimension(2131165362);
        int roundedRadius = Math.round(radius);
        unitView.setBackgroundStyle(item.badgeCount, item.channel, roundedRadius);

        ((UnitView) binding.r).setLabel(item.label);
        ((UnitView) binding.r).setLabelAlpha(item.ratio);
        ((UnitView) binding.r).setLabelVisible(true);
        ((UnitView) binding.r).setCountText(item.address);
        ((UnitView) binding.r).setCountTextColor(item.group);
        ((UnitView) binding.r).setCountBackground(item.badge);
        ((UnitView) binding.r).setCountPosition(item.badgeAlignment);
        ((UnitView) binding.r).setCountVisible(true);

        ((UnitView) binding.r).setAlpha(item.alpha);
        // The same spacing is applied to all four sides, and item.itemData must be non-null or
        // this line throws.
        int padding = item.itemData.spacing;
        ((UnitView) binding.r).setPadding(padding, padding, padding, padding);
        ((UnitView) binding.r).setIndicatorVisible(false);
        ((UnitView) binding.r).setDeleteVisible(false);
        ((UnitView) binding.r).setBannerVisible(false);
        ((UnitView) binding.r).setVerticalControlVisible(false);
        ((UnitView) binding.r).setHorizontalControlVisible(false);
        ((UnitView) binding.r).setItems(Collections.emptyList());
        ((UnitView) binding.r).setProgressVisible(false);
        ((UnitView) binding.r).setTouchHandler(item.selectionListener, false);
        ((UnitView) binding.r).setOnDragListener(item.dragListener);
    }
}
