/*
 * Singleton ops.PageOp. Its class initializer nests eight PageType-keyed maps, with a PageSpec(1)
 * innermost and tags 2 through 8 applied outward, and passes them to unmodifiableCopy. Its apply
 * checks the entity with requireValue and casts the callback to ops.PageCallback.
 */
package app.check;

import veldenia.ambi.pages.AddressFormat;

public final class SevenPageHandler implements ops.PageOp {
  public static final SevenPageHandler INSTANCE = new SevenPageHandler();

  static  {
    AddressFormat.unmodifiableCopy(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, new PageSpec(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)));
  }

  @Override
  public final void apply(final Object _entity, final Object _callback) {
    AddressFormat.requireValue(_entity);
    ops.PageCallback callback = (ops.PageCallback)_callback;

    throw null;
  }
}
