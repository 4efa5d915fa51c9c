package menu;

import androidx.appcompat.view.menu.MenuBuilder;

/** One menu a cascading popup shows (an entry of MenuStack). */
public final class MenuEntry {
    public final MenuBuilder menu;

    public MenuEntry(MenuBuilder menu) {
        this.menu = menu;
    }
}
