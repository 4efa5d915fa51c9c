/*
 * Derives an int key from a value, chosen by kind: an item's index, an unboxed integer, the target
 * id of one of three entry types, or a count of pipe-separated fields.
 */
package app.log;

import java.util.function.ToIntFunction;

import app.items.ItemEntry;
import app.model.IndexedItem;
import app.schedule.CronField;
import app.units.UnitEntry;

public final class IntKeyExtractor implements ToIntFunction {
  public final int kind;

  public IntKeyExtractor(int kind) {
    this.kind = kind;
  }

  @Override
  public final int applyAsInt(Object value) {
    switch (this.kind) {
      default:
        return ((UnitEntry) value).target.id;
      case 1:
        return (int) value;
      case 0:
        return ((IndexedItem) value).getIndex();
      case 3:
        return ((CronField) value).target.id;
      case 2:
        return ((ItemEntry) value).target.id;
      case 4:
        // String.split drops trailing empty fields, so "a|b|c" gives 3, "a|b|" gives 2, and an
        // empty string gives 1.
        return ((String) value).split("\\|").length;
    }
  }
}
