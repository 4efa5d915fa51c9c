package veldenia.ambi.pages;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import menu.MenuEntry;

/**
 * A delayed hover step of a cascading menu (PayloadHolder.onItemHoverEnter, kind 1): closes the
 * menu shown after the hovered one, then opens the hovered item's submenu. The owner is the
 * PayloadHolder that posted it.
 */
public final class StepRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final MenuEntry next;
    public final MenuItem item;
    public final MenuBuilder menu;

    public StepRunnable(Object owner, MenuEntry next, MenuItem item, MenuBuilder menu, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.next = next;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public final void run() {
        if (this.next != null) {
            this.next.menu.close(false);
        }
        // 4 is MenuBuilder's FLAG_PERFORM_NO_CLOSE: the hovered menu stays open under its submenu.
        if (this.item.isEnabled() && this.item.hasSubMenu()) {
            this.menu.performItemAction(this.item, 4);
        }
    }
}
