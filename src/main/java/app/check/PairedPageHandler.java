/*
 * Singleton ops.PageOp that nests three PageType-keyed maps around a PageSpec(1), tagged 2 and
 * then 3, at class load. Its apply checks the entity with requireValue and casts the callback to
 * ops.PageCallback.
 */
package app.check;

import veldenia.ambi.pages.AddressFormat;

public final class PairedPageHandler implements ops.PageOp {
  public static final PairedPageHandler INSTANCE = new PairedPageHandler();

  static  {
    AddressFormat.unmodifiableCopy(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, new PageSpec(1)), 2)), 3)));
  }

  @Override
  public final void apply(final Object _entity, final Object _callback) {
    AddressFormat.requireValue(_entity);
    ops.PageCallback callback = (ops.PageCallback)_callback;

    throw null;
  }
}
