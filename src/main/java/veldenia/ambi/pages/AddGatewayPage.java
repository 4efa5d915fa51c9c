/*
 * Keeps the camera page's toolbar setup and then sets a fixed title, skipping the title when no
 * toolbar controller exists.
 */
package veldenia.ambi.pages;

// Page for adding a gateway
public class AddGatewayPage extends CameraPage {

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar toolbar = obtainToolbarController();
        if (toolbar != null) {
            toolbar.setTitle("Add Lumora Gateway");
        }
    }
}
