package app.check;

import veldenia.ambi.pages.AddressFormat;

public final class PageHandler implements app.paging.PageOp {
  public static final PageHandler INSTANCE = new PageHandler();

  static  {
    // Single level: PageSpec(1) under PageType, with no tag.
    AddressFormat.unmodifiableCopy(AddressFormat.mapOf(PageType.class, new PageSpec(1)));
  }

  @Override
  public final void handle(final Object _entity, final Object _callback) {
    // The entity is checked before the callback cast.
    AddressFormat.requireValue(_entity);
    app.paging.PageCallback callback = (app.paging.PageCallback)_callback;

    throw null;
  }
}
