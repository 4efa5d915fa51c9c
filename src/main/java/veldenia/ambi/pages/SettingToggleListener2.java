/*
 * Relays a switch change on a daylight settings row to the page's click handler. The mode fixed at
 * construction picks which flag of the page's primary Scene is compared with the new checked
 * state, and onClick runs with the row view only when the two differ, so a switch that already
 * matches the scene does nothing.
 */
package veldenia.ambi.pages;


import app.model.Scene;
import android.view.View;
import android.widget.CompoundButton;


public final class SettingToggleListener2 implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final DaylightSettingsPage item;
    public final View rowView;

    public SettingToggleListener2(DaylightSettingsPage item, View rowView, int mode) {
        this.mode = mode;
        this.item = item;
        this.rowView = rowView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean z) {
        switch (mode) {
            case 0:
            {
                DaylightSettingsPage item3 = item;
                // The presenter's primary object is cast to Scene in every mode, so each mode
                // requires the page to be showing a Scene.
                Scene scene2 = (Scene) item3.presenter.primary;
                if (scene2.isFlagG() != z) {
                    item3.onClick(rowView);
                    return;
                }
                return;
            }
            case 1:
            {
                DaylightSettingsPage item2 = item;
                Scene scene = (Scene) item2.presenter.primary;
                // Mode 1 compares against isDirty: with the switch turned on and isDirty false,
                // the values differ and the row is clicked.
                if (scene.isDirty() != z) {
                    item2.onClick(rowView);
                    return;
                }
                return;
            }
            default:
            {
                DaylightSettingsPage item = this.item;
                Scene scene = (Scene) item.presenter.primary;
                // Any mode other than 0 or 1 compares against isAutomation inverted, so a checked switch
                // matches a cleared flag.
                if (!scene.isAutomation() != z) {
                    item.onClick(rowView);
                    return;
                }
                return;
            }
        }
    }
}
