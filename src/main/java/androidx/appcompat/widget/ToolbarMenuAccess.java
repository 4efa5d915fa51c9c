package androidx.appcompat.widget;

import android.view.Menu;

/**
 * The app's own menu callbacks for a Toolbar (app.core.CacheHelper) reach the Toolbar's and the
 * ActionMenuPresenter's package-private state through here.
 */
public final class ToolbarMenuAccess {
    private ToolbarMenuAccess() {
    }

    /** Lets the Toolbar's menu providers prepare menu. */
    public static void prepareMenu(Toolbar toolbar, Menu menu) {
        toolbar.mMenuHostHelper.onPrepareMenu(menu);
    }

    /** Records the item id of the submenu the presenter opens. */
    public static void setOpenSubMenuId(androidx.appcompat.view.menu.BaseMenuPresenter presenter, int itemId) {
        ((ActionMenuPresenter) presenter).mOpenSubMenuId = itemId;
    }
}
