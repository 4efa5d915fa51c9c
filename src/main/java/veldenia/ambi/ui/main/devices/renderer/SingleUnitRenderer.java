/*
 * Renders a UnitItem into a fully populated UnitView. The image, background, label, status
 * indicator, delete icon, serial banner, both level controls, channel list and progress all follow
 * the item; only the count badge is always hidden. createView resets the shared static counter and
 * stores the P1_2 binding that bind reads afterwards. The touch handler gets item.ready as its
 * second argument, where the other UnitView renderers shown pass false.
 */
package veldenia.ambi.ui.main.devices.renderer;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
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

public class SingleUnitRenderer extends Renderer<UnitItem> {
    public static final AtomicInteger unitCounter = new AtomicInteger();

    public P1_2 binding;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        // The counter is static, so each created view resets it to zero for every
        // SingleUnitRenderer instance.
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
        ((UnitView) binding.r).setImagePadding(item.width);
        ((UnitView) binding.r).setBackgroundStyle(item.badgeCount, item.height, item.flags);

        ((UnitView) binding.r).setLabel(item.label);
        ((UnitView) binding.r).setLabelTextColor(item.order);
        ((UnitView) binding.r).setLabelAlpha(item.ratio);
        ((UnitView) binding.r).setLabelVisible(true);
        ((UnitView) binding.r).setIndicatorIcon(item.statusIcon);
        ((UnitView) binding.r).setIndicatorPosition(item.statusAlignment);
        ((UnitView) binding.r).setIndicatorVisible(item.online);
        ((UnitView) binding.r).setDeleteIcon(item.icon);
        ((UnitView) binding.r).setDeletePosition(item.alignment);
        ((UnitView) binding.r).setDeleteVisible(item.enabled);

        // A delegate is installed only when the icon is enabled and a listener exists; otherwise
        // both are cleared, so a recycled view cannot keep an earlier item's delete target.
        if (item.enabled && item.clickListener != null) {
            ((UnitView) binding.r).setDeleteListener(item.clickListener);
            UnitView root = (UnitView) binding.q;
            root.setTouchDelegate(((UnitView) binding.r).createTouchDelegate(root));
        } else {
            ((UnitView) binding.r).setDeleteListener(null);
            ((UnitView) binding.q).setTouchDelegate(null);
        }

        // The banner shows the serial and is visible only when that text is non-null and has
        // length above zero; TextUtils.isEmpty treats null as empty, so a null serial simply hides
        // the banner.
        String metricText = item.serial;
        ((UnitView) binding.r).setBannerText(metricText);
        ((UnitView) binding.r).setBannerVisible(!TextUtils.isEmpty(metricText));

        ((UnitView) binding.r).setHorizontalControlLevel(item.level);
        ((UnitView) binding.r).setHorizontalControlColor(item.mode);
        ((UnitView) binding.r).setHorizontalControlVisible(item.dimmable);
        ((UnitView) binding.r).setVerticalControlLevel(item.brightness);
        ((UnitView) binding.r).setVerticalControlVisible(item.paired);

        // Channels are passed only while the item is powered; otherwise an empty list replaces
        // whatever an earlier bind left in the view.
        if (item.powered) {
            ((UnitView) binding.r).setItems(item.channels);
        } else {
            ((UnitView) binding.r).setItems(Collections.emptyList());
        }

        ((UnitView) binding.r).setProgressVisible(item.locatable);

        ((UnitView) binding.r).setAlpha(item.alpha);
        int padding = item.itemData.spacing;
        ((UnitView) binding.r).setPadding(padding, padding, padding, padding);
        ((UnitView) binding.r).setCountVisible(false);
        ((UnitView) binding.r).setTouchHandler(item.selectionListener, item.ready);
        ((UnitView) binding.r).setOnDragListener(item.dragListener);
    }
}
