/*
 * Device-list row that adds a thumbnail, a color filter, color temperature, dim level, channel,
 * precision and mode on top of BaseUnitItem. The constructor passes a null icon, Edge.START,
 * enabled false and a null click listener to the base, so these rows get no icon or click handler
 * through the base fields. equals adds its own fields after the base comparison. hashCode is
 * inherited, so it depends on name alone.
 */
package veldenia.ambi.ui.main.devices.items;

import app.recyclerview.SpacingItemDecoration;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import app.model.Edge;

import gesture.DragListenerHolder;

public class AllUnitItem extends BaseUnitItem {

    public final BitmapDrawable thumbnail;
    public final ColorFilter colorFilter;
    public final int colorTemp;
    public final int dimLevel;
    public final int channel;
    public final float precision;
    public final int mode;

    /**
     * colorFilter arrives as a LightingColorFilter but is stored under the wider ColorFilter type.
     */
    public AllUnitItem(String name, BitmapDrawable thumbnail, LightingColorFilter colorFilter, int colorTemp, int dimLevel, int badgeCount, int channel, String label, int order, float ratio, float precision, int mode, float alpha, DragListenerHolder selectionListener, View.OnDragListener dragListener, SpacingItemDecoration itemData) {
        super(name, badgeCount, label, order, ratio, null, Edge.START, false, null, alpha, selectionListener, dragListener, itemData);
        this.thumbnail = thumbnail;
        this.colorFilter = colorFilter;
        this.colorTemp = colorTemp;
        this.dimLevel = dimLevel;
        this.channel = channel;
        this.precision = precision;
        this.mode = mode;
    }

    @Override
    public final boolean equals(Object object) {

        if (this == object) return true;
        if (!(object instanceof AllUnitItem)) return false;
        // The base check on ratio, enabled, alpha and label runs first, and any mismatch there
        // ends the comparison.
        if (!super.equals(object)) return false;

        AllUnitItem cmp = (AllUnitItem) object;

        // thumbnail and colorFilter are not compared. Near 1.0 the 1e-8 precision tolerance is
        // smaller than the gap between adjacent floats, so 1.0f and the next float (about
        // 1.0000001f) already differ.
        return colorTemp == cmp.colorTemp &&
                dimLevel == cmp.dimLevel &&
                channel == cmp.channel &&
                Math.abs(cmp.precision - precision) < 0.00000001f &&
                mode == cmp.mode;
    }
}
