/*
 * Sends toggle changes on a NetworkSettingsPage to its onClick. Mode 0 watches remoteCheckbox
 * against privateNetworkMode, and any other mode watches publicCheckbox against publicEnabled.
 */
package veldenia.ambi.pages;

import android.widget.CompoundButton;
import android.widget.ToggleButton;

public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final NetworkSettingsPage owner;

    public ToggleCheckListener(NetworkSettingsPage page, int mode) {
            this.mode = mode;

            this.owner = page;
        }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    switch (mode) {
            case 0:
                NetworkSettingsPage page = owner;
                ToggleButton toggleButton = page.remoteCheckbox;

                // Events from any other button, or events that match the page's current flag, are
                // ignored, so onClick runs only on a real change.
                if (buttonView == toggleButton && isChecked != page.privateNetworkMode) {
                    page.onClick(toggleButton);
                }

                break;

            default:
                NetworkSettingsPage settingsPage = owner;
                ToggleButton publicButton = settingsPage.publicCheckbox;
                // Same rule for the public toggle: onClick runs only when this button's new state
                // differs from publicEnabled.
                if (buttonView == publicButton && isChecked != settingsPage.publicEnabled) {
                    settingsPage.onClick(publicButton);
                }

    }

    }
}
