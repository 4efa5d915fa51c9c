/*
 * Singleton ops.PageOp whose initializer nests three PageType-keyed maps around a PageSpec(3),
 * tagging them 4 then 5. Its apply checks the entity and casts the callback to ops.PageCallback.
 */
package app.check;

import veldenia.ambi.pages.AddressFormat;

public final class OffsetPageHandler implements ops.PageOp {
  public static final OffsetPageHandler INSTANCE = new OffsetPageHandler();

  static  {
    AddressFormat.unmodifiableCopy(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, new PageSpec(3)), 4)), 5)));
  }

  @Override
  public final void apply(final Object _entity, final Object _callback) {
    AddressFormat.requireValue(_entity);
    ops.PageCallback callback = (ops.PageCallback)_callback;

    throw null;
  }
}
