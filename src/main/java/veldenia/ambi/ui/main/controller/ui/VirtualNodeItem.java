/*
 * Immutable data for one node row: an icon bitmap, title and detail text with their colors, a
 * status drawable with its tint and active flag, and an optional click action. VirtualNodeRenderer
 * reads these fields in bind to fill a VirtualNodeView.
 */
package veldenia.ambi.ui.main.controller.ui;


import app.recyclerview.ViewBinder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.Objects;

import app.check.ListItem;

public class VirtualNodeItem extends ListItem {

  /**
   * hashCode reads only this value, and equals never reads it, so items for two different nodes
   * with identical content compare equal.
   */
  public final long nodeId;
  public final Bitmap icon;
  public final String title;
  public final int titleColor;
  public final String detail;
  public final int detailColor;
  public final Drawable statusIcon;
  public final int statusTint;
  public final boolean active;
  /**
   * May be null; the renderer then removes the click listener and makes the row non-clickable.
   */
  public final ViewBinder clickAction;

  public VirtualNodeItem(long nodeId, Bitmap icon, String title, int titleColor, String detail, int detailColor, Drawable statusIcon, int statusTint, boolean active, ViewBinder clickAction) {
    this.nodeId = nodeId;
    this.icon = icon;
    this.title = title;
    this.titleColor = titleColor;
    this.detail = detail;
    this.detailColor = detailColor;
    this.statusIcon = statusIcon;
    this.statusTint = statusTint;
    this.active = active;
    this.clickAction = clickAction;
  }


  // Compares displayed content only; identity is carried by nodeId in hashCode.
  @Override
  public final boolean equals(Object item) {
    if (this == item) return true;
    // getClass is used rather than instanceof, so an instance of a subclass never equals a plain
    // VirtualNodeItem.
    if (item == null || getClass() != item.getClass()) return false;
    VirtualNodeItem other = (VirtualNodeItem) item;
    // icon and clickAction are not compared, so two items that differ only in bitmap or action are
    // equal.
    return titleColor == other.titleColor &&
        detailColor == other.detailColor &&
        statusTint == other.statusTint &&
        active == other.active &&
        Objects.equals(title, other.title) &&
        Objects.equals(detail, other.detail) &&
        Objects.equals(statusIcon, other.statusIcon);
  }


  @Override
  public final int hashCode() {
    // A one-element Objects.hash gives 31 + Long.hashCode(nodeId); for nodeId 5 that is 36.
    return Objects.hash(nodeId);
  }
}
