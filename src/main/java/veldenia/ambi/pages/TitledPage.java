/*
 * Builds the toolbar as its parent does, then sets the title to the add-devices-silently string
 * when a toolbar controller is available.
 */
package veldenia.ambi.pages;

import veldenia.ambi.R;

public class TitledPage extends CameraPage {
    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar obtainToolbarController = obtainToolbarController();
        if (obtainToolbarController != null) {
            obtainToolbarController.setTitleRes(R.string.add_devices_silently);
        }
    }
}
