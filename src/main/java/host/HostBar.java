package host;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import app.check.IconDelegate;
import app.ui2.HostActivity;

/**
 * The host activity's own bar (its support action bar), as the page toolbar draws into it: the
 * bar's custom view holds the toolbar layout whose slots PageActionBar fills. Hosts whose theme
 * has no action bar have none, and pages then draw their own bar.
 */
public final class HostBar extends IconDelegate {
    public final ActionBar actionBar;

    public HostBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** The host's bar, or null when the host has no action bar. */
    public static HostBar of(HostActivity hostActivity) {
        ActionBar actionBar = hostActivity.getSupportActionBar();
        return actionBar != null ? new HostBar(actionBar) : null;
    }

    @Override
    public void setIcon(Drawable iconDrawable) {
        this.actionBar.setBackgroundDrawable(iconDrawable);
    }

    /** Puts the toolbar layout (the one PageActionBar inflates for itself) into the bar once. */
    @Override
    public void updateState() {
        if (this.actionBar.getCustomView() == null) {
            this.actionBar.setCustomView(2131492894);
        }
        this.actionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void show() {
        this.actionBar.show();
    }

    @Override
    public void hide() {
        this.actionBar.hide();
    }

    @Override
    public View getView() {
        return this.actionBar.getCustomView();
    }
}
