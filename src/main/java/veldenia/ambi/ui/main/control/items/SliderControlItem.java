/*
 * Immutable list row data for a slider control: a title and subtitle, the current value, its
 * formatter, optional start and end icons, a step count, an enabled flag, a style, tick labels and
 * optional click and value listeners. The range is fixed by the constructor rather than passed in.
 */
package veldenia.ambi.ui.main.control.items;

import com.google.android.material.shape.MaterialShapeDrawable;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import veldenia.ambi.pages.RoleInfoClickListener;
import veldenia.ambi.pages.SliderController;
import veldenia.ambi.pages.ValueChangeHandler;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import app.check.ListItem;

public class SliderControlItem extends ListItem {

    public final String id;
    public final String title;
    public final String subtitle;

    public final float value;
    /**
     * A raw Function, so its input and output types are not checked here.
     */
    public final Function valueFormatter;
    public final @Nullable
    Drawable icon;
    public final @Nullable
    Drawable endIcon;
    public final @Nullable
    View.OnClickListener clickListener;
    public final int minValue;
    public final int maxValue;
    public final int steps;
    public final boolean enabled;
    public final SliderController sliderStyle;
    public final List tickLabels;
    public final @Nullable
    ValueChangeHandler sliderListener;

    /**
     * icon arrives as a MaterialShapeDrawable and is stored as a plain Drawable.
     */
    public SliderControlItem(String id, String title, RoleInfoClickListener clickListener, float value, String subtitle, Function valueFormatter, MaterialShapeDrawable icon, int steps, Drawable endIcon, boolean enabled, SliderController sliderStyle, List tickLabels, ValueChangeHandler sliderListener) {
        this.id = id;
        this.title = title;
        this.clickListener = clickListener;
        this.value = value;
        this.subtitle = subtitle;
        this.valueFormatter = valueFormatter;
        this.icon = icon;
        // minValue and maxValue are always 0 and 1000, set here and not taken from any parameter.
        this.minValue = 0;
        this.maxValue = 1000;
        this.steps = steps;
        this.endIcon = endIcon;
        this.enabled = enabled;
        this.sliderStyle = sliderStyle;
        this.tickLabels = tickLabels;
        this.sliderListener = sliderListener;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SliderControlItem item = (SliderControlItem) o;
        // Equality compares the range, steps, enabled, title, value, subtitle and tickLabels; id,
        // both icons, the formatter, the style and the listeners are not compared.
        return this.minValue == item.minValue && this.maxValue == item.maxValue
                && this.steps == item.steps && this.enabled == item.enabled
                && Objects.equals(this.title, item.title) && Float.valueOf(this.value).equals(Float.valueOf(item.value))
                && Objects.equals(this.subtitle, item.subtitle) && Objects.equals(this.tickLabels, item.tickLabels);
    }

    @Override
    public final int hashCode() {
        // The hash is taken from id alone.
        return Objects.hash(id);
    }
}
