/*
 * Singleton ops.PageOp. Its class initializer nests six PageType-keyed mapOf calls, with a
 * PageSpec(1) innermost and tags 2 through 6 applied outward. Its apply checks the entity with
 * requireValue and casts the callback to ops.PageCallback.
 */
package app.check;

import veldenia.ambi.pages.AddressFormat;

public final class ChainedPageHandler implements ops.PageOp {
  public static final ChainedPageHandler INSTANCE = new ChainedPageHandler();

  static  {
    AddressFormat.unmodifiableCopy(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, AddressFormat.withTag(AddressFormat.mapOf(PageType.class, new PageSpec(1)), 2)), 3)), 4)), 5)), 6)));
  }

  @Override
  public final void apply(final Object _entity, final Object _callback) {
    AddressFormat.requireValue(_entity);
    ops.PageCallback callback = (ops.PageCallback)_callback;

    throw null;
  }
}
