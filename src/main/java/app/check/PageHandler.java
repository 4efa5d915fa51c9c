/*
 * Singleton ops.PageOp whose initializer passes a single PageType map of PageSpec(1) to
 * unmodifiableCopy. Its apply checks the entity and casts the callback to ops.PageCallback.
 */
package app.check;

import veldenia.ambi.pages.AddressFormat;

public final class PageHandler implements ops.PageOp {
  public static final PageHandler INSTANCE = new PageHandler();

  static  {
    AddressFormat.unmodifiableCopy(AddressFormat.mapOf(PageType.class, new PageSpec(1)));
  }

  @Override
  public final void apply(final Object _entity, final Object _callback) {
    AddressFormat.requireValue(_entity);
    ops.PageCallback callback = (ops.PageCallback)_callback;

    throw null;
  }
}
