/*
 * Renders a UnitItem into a UnitView in a reduced form. The image, background, both level controls
 * and the channel list follow the item, while the label, delete, indicator, banner, count and
 * progress parts are always hidden. createView resets the shared static counter, builds the
 * binding with P1_2.n and stores it, and bind reads it afterwards, so createView must run first.
 * No touch or drag listener is set here.
 */
package veldenia.ambi.ui.main.devices.renderer;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import veldenia.ambi.core.view.UnitView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.devices.items.UnitItem;

import com.google.android.gms.internal.measurement.P1_2;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class ChildUnitRenderer extends Renderer<UnitItem> {
    public static final AtomicInteger unitCounter = new AtomicInteger();

    public P1_2 binding;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        // The counter is static, so this reset to zero affects every ChildUnitRenderer instance at
        // once, not just the view being created.
        unitCounter.set(0);

        binding = P1_2.n(inflater, parent);
        return (UnitView) binding.q;
    }

    @Override
    public final void bind(ViewHolder holder, Object o) {
        UnitItem item = (UnitItem) o;
        BitmapDrawable thumbnail = item.thumbnail;
        ((UnitView) binding.r).setImage(thumbnail);
        ((UnitView) binding.r).setImageAlpha(item.index);
        ((UnitView) binding.r).setImagePadding(0);
        ((UnitView) binding.r).setBackgroundStyle(item.badgeCount, item.height, item.flags);
        ((UnitView) binding.r).setHorizontalControlLevel(item.level);
        ((UnitView) binding.r).setHorizontalControlColor(item.mode);
        ((UnitView) binding.r).setHorizontalControlVisible(item.dimmable);
        ((UnitView) binding.r).setVerticalControlLevel(item.brightness);
        ((UnitView) binding.r).setVerticalControlVisible(item.paired);

        // Channels are shown only while the item is powered; otherwise an empty list is passed, so
        // a recycled view drops the channels left by a previous item.
        if (item.powered) {
            ((UnitView) binding.r).setItems(item.channels);
        } else {
            ((UnitView) binding.r).setItems(Collections.emptyList());
        }

        ((UnitView) binding.r).setAlpha(item.alpha);
        int padding = item.itemData.spacing;
        ((UnitView) binding.r).setPadding(padding, padding, padding, padding);
        ((UnitView) binding.r).setLabelVisible(false);
        ((UnitView) binding.r).setDeleteVisible(false);
        ((UnitView) binding.r).setIndicatorVisible(false);
        ((UnitView) binding.r).setBannerVisible(false);
        ((UnitView) binding.r).setCountVisible(false);
        ((UnitView) binding.r).setProgressVisible(false);
    }
}
