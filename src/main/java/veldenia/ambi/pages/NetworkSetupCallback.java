package veldenia.ambi.pages;

import android.view.View;

import model.Network2;
import veldenia.ambi.ui.Casa;

/**
 * The result of the NetworkSettingsPage that FirmwareUpgradePage2 opens for the extended copy of
 * its network (kind 10): once the copy is saved (the view's tag is the network) it becomes the
 * upgrade network and the page goes on to pairing (state 8), as when the copy already exists. Back
 * (tag "back") leaves the page as it is.
 */
public final class NetworkSetupCallback implements ActionHandler {
    public final int kind;
    public final FirmwareUpgradePage2 page;

    public NetworkSetupCallback(int kind, FirmwareUpgradePage2 page) {
        this.kind = kind;
        this.page = page;
    }

    @Override
    public void handle(Casa activity, View source) {
        if (source.getTag() instanceof Network2) {
            this.page.upgradeNetwork = (Network2) source.getTag();
            this.page.state = 8;
            this.page.updateUi(true);
        }
    }
}
