/*
 * Draws a GatewayItem into the same DeviceCellView layout that device rows use, inflated the same
 * way, so createView must run before bind. bind blanks or hides each device-only part: subtitle,
 * version, banner, presence and update icons, and one frame. This is needed because a reused cell
 * may still hold a device's values. The item's subtitle goes into the status slot and is always
 * visible, and the click listener decides the end icon.
 */
package veldenia.ambi.ui.main.nearby.renderer;



import app.ui.listeners2.ItemClickListener;
import app.touch.IndicatorType;
import app.touch.ShapeStyle;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import veldenia.ambi.core.view.DeviceCellView;
import veldenia.ambi.core.view.FontFitTextView;
import veldenia.ambi.core.view.RoundedImageView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.nearby.items.GatewayItem;

import com.google.android.gms.internal.measurement.P1_2;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class GatewayRenderer extends Renderer<GatewayItem> {
    public P1_2 binding;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        this.binding = P1_2.m(inflater, parent);
        return (DeviceCellView) this.binding.q;
    }

    @Override
    public final void bind(ViewHolder holder, Object item) {
        GatewayItem data = (GatewayItem) item;

        // Uses the PLAIN icon shape, whereas device rows use ROUND, and tints the icon with the
        // item's filter.
        Bitmap icon = data.icon;
        ((DeviceCellView) this.binding.r).setIcon(icon);
        ((DeviceCellView) this.binding.r).setIconColor(data.iconFilter);
        ((DeviceCellView) this.binding.r).setIconMode(ShapeStyle.PLAIN);

        ((DeviceCellView) this.binding.r).setTitle(data.title);
        ((DeviceCellView) this.binding.r).setTitleColor(data.titleColor);

        ((DeviceCellView) this.binding.r).setSubtitle("");

        ((DeviceCellView) this.binding.r).setStatus(data.subtitle, true);
        ((DeviceCellView) this.binding.r).setStatusColor(data.statusColor);
        ((DeviceCellView) this.binding.r).setVersion("");

        ((FontFitTextView) ((DeviceCellView) this.binding.r).views.casaHolder).setVisibility(View.GONE);

        ((RoundedImageView) ((DeviceCellView) this.binding.r).views.gatewayConnectorProvider).setVisibility(View.GONE);

        ((RoundedImageView) ((DeviceCellView) this.binding.r).views.sessionProvider).setVisibility(View.GONE);

        ((FrameLayout) ((DeviceCellView) this.binding.r).views.rigadoConnectorProvider).setVisibility(View.GONE);

        // With a listener the cell gets an ARROW end icon, and the return keeps the NONE branch
        // below from replacing it.
        if (data.clickListener != null) {
            ((DeviceCellView) this.binding.r).setOnClickListener(new ItemClickListener(data.clickListener, 3, data));
            ((DeviceCellView) this.binding.r).setEndIcon(IndicatorType.ARROW);
            return;
        }

        ((DeviceCellView) this.binding.r).setOnClickListener(null);
        ((DeviceCellView) this.binding.r).setEndIcon(IndicatorType.NONE);
    }
}
