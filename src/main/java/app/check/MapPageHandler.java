/*
 * Singleton ops.PageOp whose apply checks the entity with requireValue and casts the callback to
 * ops.PageCallback, as the other page handlers here do.
 */
package app.check;

import veldenia.ambi.pages.AddressFormat;

import java.util.Collections;
import java.util.HashMap;

public final class MapPageHandler implements ops.PageOp {
  public static final MapPageHandler INSTANCE = new MapPageHandler();

  static  {
    // Eleven mapOf calls nest around a PageSpec(1), with tags 2 through 11 applied from the inside
    // out. The outer map is then copied into a new HashMap and wrapped unmodifiable.
    HashMap map = AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, new PageSpec(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)), 10)), 11));
    Collections.unmodifiableMap(new HashMap(map));
  }

  @Override
  public final void apply(final Object _entity, final Object _callback) {
    AddressFormat.requireValue(_entity);
    ops.PageCallback callback = (ops.PageCallback)_callback;

    throw null;
  }
}
