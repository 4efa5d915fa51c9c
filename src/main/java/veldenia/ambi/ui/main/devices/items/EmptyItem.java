/*
 * Immutable row data with an icon, color filter, title, subtitle, count, selected flag and click
 * listener. equals checks the selected flag, title and subtitle. hashCode uses title alone, so
 * items that are equal always hash alike.
 */
package veldenia.ambi.ui.main.devices.items;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.view.View;

import java.util.Objects;

import app.check.ListItem;

public class EmptyItem extends ListItem {

  public final Bitmap icon;
  public final ColorFilter colorFilter;
  public final float dimAlpha;
  public final String title;
  public final String subtitle;
  public final int count;
  public final boolean selected;
  public final View.OnClickListener clickListener;

  public EmptyItem(Bitmap icon, LightingColorFilter colorFilter, String title, String subtitle, int count, boolean selected, View.OnClickListener clickListener) {
    this.icon = icon;
    this.colorFilter = colorFilter;
    // Fixed at 0.3 for every instance; no constructor parameter sets it.
    this.dimAlpha = 0.3f;
    this.title = title;
    this.subtitle = subtitle;
    this.count = count;
    this.selected = selected;
    this.clickListener = clickListener;
  }


  @Override
  public final boolean equals(Object item) {
    if (this == item) return true;
    if (!(item instanceof EmptyItem)) return false;
    EmptyItem other = (EmptyItem) item;
    // count, icon, colorFilter and clickListener are ignored, so items that differ only in those
    // compare equal.
    return selected == other.selected &&
        Objects.equals(title, other.title) &&
        Objects.equals(subtitle, other.subtitle);
  }


  @Override
  public final int hashCode() {
    return Objects.hash(title);
  }
}
