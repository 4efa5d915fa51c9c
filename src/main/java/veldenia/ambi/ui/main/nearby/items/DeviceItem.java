/*
 * Holds a fixed snapshot of everything one device row shows. Every display field is set once in
 * the constructor; only the two listener fields can be assigned afterwards. DeviceRenderer reads
 * these fields to fill a DeviceCellView, and equals decides whether a new snapshot differs visibly
 * from the previous one. hashCode is taken from address alone.
 */
package veldenia.ambi.ui.main.nearby.items;

import app.touch.IndicatorType;

import app.recyclerview.ViewBinder;

import app.device.Device;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;

import java.util.Objects;

import app.model.Unit;

import app.check.ListItem;

import app.touch.ViewTouchCallback;

public class DeviceItem extends ListItem {
    public final String address;
    public final Device type;
    public final Unit statusInfo;
    public final Bitmap icon;

    public final String title;
    public final int titleColor;

    public final String subtitle;
    public final int subtitleColor;

    public final String statusText;
    /**
     * Passed with statusText to the cell's setStatus; statusColor tints the same label.
     */
    public final boolean statusVisible;
    public final int statusColor;
    public final boolean highlighted;
    /**
     * Read only when highlighted is true, as the keyframe colours of the status text animation in
     * DeviceRenderer.
     */
    public final Integer[] textColors;

    public final String version;
    public final int versionColor;

    public final String banner;
    public final boolean bannerVisible;

    public final String infoText;

    /**
     * The presence and update icons are shown or hidden through their visible flags, and
     * presenceAlpha sets the presence icon's opacity.
     */
    public final Bitmap presenceIcon;
    public final boolean presenceVisible;
    public final float presenceAlpha;

    public final Bitmap updateIcon;
    public final boolean updateVisible;

    /**
     * Fraction of the bar to fill: the renderer multiplies it by the bar's maximum, so 0.37 on a
     * bar with maximum 100 shows 37. With progressActive set, a value of zero or less leaves the
     * bar invisible but still taking space.
     */
    public final float progress;
    public final boolean progressActive;
    /**
     * Chooses which of the cell's two progress bars carries the progress; the other one is hidden.
     */
    public final boolean secondaryProgress;

    /**
     * Drawn only when hasBrightness is set and the value is above zero. Values 1 to 100 are read
     * as a percentage, and larger values go through the renderer's lookup table.
     */
    public final int brightness;
    public final boolean hasBrightness;

    /**
     * cellStyle, iconFilter and selected reach the cell together through setBadge.
     */
    public final IndicatorType cellStyle;
    public final ColorFilter iconFilter;
    public final boolean selected;

    public final float alpha;

    /**
     * Not final, so they can be attached after construction. When null, the renderer leaves the
     * cell not clickable or not long-clickable.
     */
    public ViewTouchCallback longClickListener;
    public ViewBinder clickListener;

    /**
     * Parameters partly differ from field order: statusColor comes before statusVisible.
     * iconFilter must be a LightingColorFilter, although it is stored as a ColorFilter.
     */
    public DeviceItem(String address, Device type, Unit statusInfo, Bitmap icon, String title, int titleColor, String subtitle, int subtitleColor, String statusText, int statusColor, boolean statusVisible, boolean highlighted, Integer[] textColors, String version, int versionColor, String banner, boolean bannerVisible, String infoText, Bitmap presenceIcon, boolean presenceVisible, float presenceAlpha, Bitmap updateIcon, boolean updateVisible, float progress, boolean progressActive, boolean secondaryProgress, int brightness, boolean hasBrightness, IndicatorType cellStyle, LightingColorFilter iconFilter, boolean selected, float alpha) {
        this.address = address;
        this.type = type;
        this.statusInfo = statusInfo;
        this.icon = icon;

        this.title = title;
        this.titleColor = titleColor;

        this.subtitle = subtitle;
        this.subtitleColor = subtitleColor;

        this.statusText = statusText;
        this.statusColor = statusColor;
        this.statusVisible = statusVisible;
        this.highlighted = highlighted;
        this.textColors = textColors;

        this.version = version;
        this.versionColor = versionColor;

        this.banner = banner;
        this.bannerVisible = bannerVisible;

        this.infoText = infoText;
        this.presenceIcon = presenceIcon;
        this.presenceVisible = presenceVisible;
        this.presenceAlpha = presenceAlpha;

        this.updateIcon = updateIcon;
        this.updateVisible = updateVisible;

        this.progress = progress;
        this.progressActive = progressActive;
        this.secondaryProgress = secondaryProgress;

        this.brightness = brightness;
        this.hasBrightness = hasBrightness;

        this.cellStyle = cellStyle;
        this.iconFilter = iconFilter;
        this.selected = selected;

        this.alpha = alpha;
    }

    /**
     * Icons match when they are the same reference, which also covers two nulls, or when both are
     * non-null and Bitmap.sameAs finds identical pixels.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // A null obj fails this pattern test, so the method returns false.
        if (!(obj instanceof DeviceItem that)) {
            return false;
        }

        // Only what the row shows counts here. The address, type, statusInfo, presence and update
        // bitmaps, the other colours, textColors, progress flags and brightness flag are ignored.
        // Progress counts as equal
        // within 0.1, so 0.42 and 0.48 compare equal but 0.42 and 0.55 do not. Both alpha values
        // need to match to within 1e-8.
        return !(this.highlighted != that.highlighted || this.bannerVisible != that.bannerVisible || this.presenceVisible != that.presenceVisible || this.updateVisible != that.updateVisible || !(Math.abs(that.progress - this.progress) < 0.1f) || this.brightness != that.brightness || this.selected != that.selected || !(Math.abs(that.alpha - this.alpha) < 1.0E-8f) || !(Math.abs(that.presenceAlpha - this.presenceAlpha) < 1.0E-8f) || !Objects.equals(this.title, that.title) || !Objects.equals(this.subtitle, that.subtitle) || !Objects.equals(this.statusText, that.statusText) || !Objects.equals(this.version, that.version) || !Objects.equals(this.banner, that.banner) || !Objects.equals(this.infoText, that.infoText) || !Objects.equals(this.cellStyle, that.cellStyle) || this.titleColor != that.titleColor || this.statusColor != that.statusColor || !(this.icon == that.icon || this.icon != null && that.icon != null && this.icon.sameAs(that.icon)));
    }

    @Override
    public final int hashCode() {
        // Only address feeds the hash, so hashed collections bucket items by address.
        return Objects.hash(this.address);
    }
}
