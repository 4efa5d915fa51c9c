package androidx.appcompat.view.menu;

/** The menu a presenter was initialized with, for the app's own presenter callbacks. */
public final class PresenterMenuAccess {
    private PresenterMenuAccess() {
    }

    public static MenuBuilder menuOf(BaseMenuPresenter presenter) {
        return presenter.mMenu;
    }
}
