/*
 * Renders an AllUnitItem into a UnitView obtained through the P1_2 binding. createView builds the
 * binding with P1_2.n and keeps it in a field. bind then reads that field, so createView must run
 * on an instance before bind, or bind fails on a null binding. bind copies the item's image,
 * background, label, alpha, padding and touch and drag listeners into the view. It also hides the
 * indicator, delete, banner, count, both controls and progress, and clears the item list, so a
 * recycled view keeps none of these from an earlier bind.
 */
package veldenia.ambi.ui.main.devices.renderer;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import veldenia.ambi.core.view.UnitView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.devices.items.AllUnitItem;

import com.google.android.gms.internal.measurement.P1_2;

import java.util.Collections;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class AllUnitRenderer extends Renderer<AllUnitItem> {
    public P1_2 binding;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        binding = P1_2.n(inflater, parent);
        return (UnitView) binding.q;
    }

    @Override
    public final void bind(ViewHolder holder, Object o) {
        AllUnitItem item = (AllUnitItem) o;
        BitmapDrawable thumbnail = item.thumbnail;
        ((UnitView) binding.r).setImage(thumbnail);
        ((UnitView) binding.r).setImageColor(item.colorFilter);
        ((UnitView) binding.r).setImageAlpha(item.colorTemp);
        ((UnitView) binding.r).setImagePadding(item.dimLevel);
        ((UnitView) binding.r).setImageBorder(0.0F);

        UnitView unitView = (UnitView) binding.r;
        // getDimension returns the resource already scaled to pixels as a float, and
        // setBackgroundStyle takes an int, so the value is rounded to the nearest pixel; for
        // example 10.6 becomes 11 and 10.4 becomes 10.
        float radius = unitView.getResources().getDimension(2131165362);
        int roundedRadius = Math.round(radius);
        unitView.setBackgroundStyle(item.badgeCount, item.channel, roundedRadius);

        ((UnitView) binding.r).setLabel(item.label);
        ((UnitView) binding.r).setLabelAlpha(item.ratio);
        ((UnitView) binding.r).setLabelVisible(true);
        ((UnitView) binding.r).setAlpha(item.alpha);

        int padding = item.itemData.spacing;
        ((UnitView) binding.r).setPadding(padding, padding, padding, padding);
        ((UnitView) binding.r).setIndicatorVisible(false);
        ((UnitView) binding.r).setDeleteVisible(false);
        ((UnitView) binding.r).setBannerVisible(false);
        ((UnitView) binding.r).setCountVisible(false);
        ((UnitView) binding.r).setVerticalControlVisible(false);
        ((UnitView) binding.r).setHorizontalControlVisible(false);
        ((UnitView) binding.r).setItems(Collections.emptyList());
        ((UnitView) binding.r).setProgressVisible(false);
        ((UnitView) binding.r).setTouchHandler(item.selectionListener, false);
        ((UnitView) binding.r).setOnDragListener(item.dragListener);
    }
}
