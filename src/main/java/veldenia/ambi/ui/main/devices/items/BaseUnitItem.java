/*
 * Shared base for the unit rows AllUnitItem, GroupItem, NearbyUnitItem, RootItem and UnitItem. It
 * holds naming, ordering, appearance, listener and spacing data. Each subclass passes these
 * through the constructor and calls super.equals before comparing its own fields. equals here
 * covers only ratio, enabled, alpha and label, while hashCode depends only on name.
 */
package veldenia.ambi.ui.main.devices.items;

import app.recyclerview.SpacingItemDecoration;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.util.Objects;

import app.model.Edge;

import app.check.ListItem;

import gesture.DragListenerHolder;

public class BaseUnitItem extends ListItem {

  public final String name;
  public final int badgeCount;
  public final String label;
  public final int order;
  public final Drawable icon;
  public final boolean enabled;
  public final View.OnClickListener clickListener;
  public final DragListenerHolder selectionListener;
  public final View.OnDragListener dragListener;
  public final float alpha;
  public final float ratio;
  public final Edge alignment;
  public final SpacingItemDecoration itemData;

  public BaseUnitItem(String name, int badgeCount, String label, int order, float ratio, Drawable icon, Edge alignment, boolean enabled, View.OnClickListener clickListener, float alpha, DragListenerHolder selectionListener, View.OnDragListener dragListener, SpacingItemDecoration itemData) {
    this.name = name;
    this.badgeCount = badgeCount;
    this.label = label;
    this.order = order;
    this.ratio = ratio;
    this.icon = icon;
    this.alignment = alignment;
    this.enabled = enabled;
    this.clickListener = clickListener;
    this.alpha = alpha;
    this.selectionListener = selectionListener;
    this.dragListener = dragListener;
    this.itemData = itemData;
  }

  @Override
  public boolean equals(Object object) {

    if (this == object) return true;
    // instanceof lets a subclass instance through, so a subclass calling super.equals reaches the
    // field comparison below.
    if (!(object instanceof BaseUnitItem)) return false;

    BaseUnitItem cmp = (BaseUnitItem) object;

    // Floats are matched within 1e-8 rather than with ==. At 0.5 one float step is about 6e-8, so
    // only identical values match there. A NaN ratio or alpha never matches, even against itself,
    // unless both references are the same object. label uses TextUtils.equals, so two null labels
    // match.
    return Math.abs(cmp.ratio - ratio) < 0.00000001f &&
        enabled == cmp.enabled &&
        Math.abs(cmp.alpha - alpha) < 0.00000001f &&
        TextUtils.equals(label, cmp.label);
  }

  @Override
  public final int hashCode() {
    // Final, so every subclass hashes by name alone. A one-element Objects.hash gives 31 +
    // name.hashCode(), or 31 when name is null.
    return Objects.hash(name);
  }
}
