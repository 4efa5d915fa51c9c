/*
 * A label and a float value for one dot-control row. equals compares only the value, within 1e-8,
 * and requires the exact same class, while hashCode uses only the label.
 */
package veldenia.ambi.ui.main.devices.items;

import java.util.Objects;

import app.check.ListItem;

public class DotControlItem extends ListItem {

  public final String label;
  public final float value;

  public DotControlItem(String label, float value) {
    this.label = label;
    this.value = value;
  }


  @Override
  public final boolean equals(Object item) {
    if (this == item) return true;
    if (item == null || getClass() != item.getClass()) return false;
    return Math.abs(((DotControlItem) item).value - value) < 0.00000001f;
  }


  @Override
  public final int hashCode() {
    return Objects.hash(label);
  }
}
