package menu;

import android.os.Handler;

import java.util.ArrayList;

/**
 * A cascading menu popup as its hover listener (PayloadHolder) reads it: the handler the delayed
 * hover steps are posted on, each with the hovered menu as token, and the menus now shown
 * (MenuEntry), outermost first.
 */
public final class MenuStack {
    public final Handler handler;
    public final ArrayList entries = new ArrayList();

    public MenuStack(Handler handler) {
        this.handler = handler;
    }
}
