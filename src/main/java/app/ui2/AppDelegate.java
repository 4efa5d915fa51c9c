package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.base.ComponentBase;
import delegate.PanelState;

/**
 * The activity delegate state that the night-mode sources in ComponentBase read: context is the
 * context their broadcast receiver is registered with. The window's views (the top bar, the guard
 * view kept behind the status bar, the root they sit in, with the rects used to place them) and
 * the menu panels are kept here too.
 */
public class AppDelegate {
    public Context context;
    public Window window;
    public boolean finishing;

    public ViewGroup rootGroup;
    public View topView;
    public View guardView;
    /** Whether the top view lies over the content rather than above it. */
    public boolean overlay;
    public Rect insetsRect;
    public Rect localRect;

    public PanelState[] panels;
    /** Whether any menu panel is open. */
    public boolean panelOpen;

    /** Where night or day comes from (its getSize(): 2 night, 1 day), e.g. an AutoNightMode. */
    public ComponentBase nightModeSource;

    /**
     * Applies the night mode the source reports to the context's configuration: with
     * allowRecreation an activity is recreated to take it, otherwise its resources are updated in
     * place. With keepListening the source stays registered for the broadcasts that change it.
     * Returns whether the mode changed.
     */
    public final boolean applyNightMode(boolean allowRecreation, boolean keepListening) {
        ComponentBase source = nightModeSource;
        if (context == null || source == null) {
            return false;
        }
        if (keepListening) {
            source.register();
        }
        int night = source.getSize() == 2 ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
        Resources resources = context.getResources();
        Configuration current = resources.getConfiguration();
        if ((current.uiMode & Configuration.UI_MODE_NIGHT_MASK) == night) {
            return false;
        }
        if (allowRecreation && context instanceof Activity && !finishing) {
            ((Activity) context).recreate();
        } else {
            Configuration changed = new Configuration(current);
            changed.uiMode = night | (current.uiMode & ~Configuration.UI_MODE_NIGHT_MASK);
            resources.updateConfiguration(changed, resources.getDisplayMetrics());
        }
        return true;
    }

    /** Puts another menu into a feature's panel. */
    public final void swapPanel(int featureId, PanelState panel, Object menu) {
        panel.featureId = featureId;
        panel.menu = menu;
    }

    /** Opens or closes a panel. */
    public final void togglePanel(PanelState panel, boolean open) {
        panel.open = open;
        boolean anyOpen = false;
        if (panels != null) {
            for (PanelState state : panels) {
                anyOpen |= state != null && state.open;
            }
        }
        panelOpen = anyOpen || open;
    }

    /** The panel of a window feature, made on first use. */
    public final PanelState getPanelState(int featureId) {
        PanelState[] current = panels;
        if (current == null || current.length <= featureId) {
            PanelState[] grown = new PanelState[featureId + 1];
            if (current != null) {
                System.arraycopy(current, 0, grown, 0, current.length);
            }
            panels = current = grown;
        }
        PanelState panel = current[featureId];
        if (panel == null) {
            panel = current[featureId] = new PanelState(featureId);
        }
        return panel;
    }

    /** Closes a panel; with notify the window callback hears that its menu closed. */
    public final void closePanel(PanelState panel, boolean notify) {
        if (panel == null || !panel.open) {
            return;
        }
        togglePanel(panel, false);
        if (notify && window != null && window.getCallback() != null && !finishing && panel.menu instanceof Menu) {
            window.getCallback().onPanelClosed(panel.featureId, (Menu) panel.menu);
        }
    }

    /** Back closes an open panel; every other key goes on to the views. */
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && panelOpen && panels != null) {
            for (PanelState panel : panels) {
                closePanel(panel, true);
            }
            return true;
        }
        return false;
    }
}
