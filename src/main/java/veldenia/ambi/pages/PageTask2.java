/*
 * Runs a follow-up step for the gateway settings page and pops it off the back stack. Action 0
 * detaches the network from its gateway: it clears the token and name, stops the remote link, and
 * turns local control off. It then dispatches event 31 and exports, passing PageAction2 action 1
 * for the outcome. Any other action calls configureRigado instead.
 */
package veldenia.ambi.pages;


import model.Network2;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import app.device.CompositeController;

public final class PageTask2 implements Runnable {
    public final int action;
    public final GatewaySettingsPage page;

    public PageTask2(GatewaySettingsPage gatewaySettingsPage, int i) {
        this.action = i;
        this.page = gatewaySettingsPage;
    }


    @Override // java.lang.Runnable
    public final void run() {
        GatewaySettingsPage gatewaySettingsPage = this.page;
        switch (this.action) {
            case 0:
                PageAction2 pageAction2 = new PageAction2(gatewaySettingsPage, 1);
                Domain domain = ((Casa) gatewaySettingsPage.requireActivity()).domain;
                com.google.android.gms.internal.measurement.H1_2 entry = gatewaySettingsPage.network.appSettings;
                // The network is looked up by the c field of the page's appSettings, or by null
                // when there are none.
                Network2 findOrCreateNetwork = domain.findOrCreateNetwork(entry != null ? entry.c : null, true);
                findOrCreateNetwork.setGatewayToken(null);
                findOrCreateNetwork.setGatewayName(null);
                CompositeController compositeController = findOrCreateNetwork.controller;
                compositeController.stopRemote();
                compositeController.toggleLocal(false);
                // Listeners get event 31 only after the gateway data is cleared and both links are
                // stopped.
                findOrCreateNetwork.dispatchToListeners(31, findOrCreateNetwork);
                findOrCreateNetwork.onExport(pageAction2);
                ((Casa) gatewaySettingsPage.requireActivity()).getSupportFragmentManager().popBackStack();
                return;
            default:
                gatewaySettingsPage.configureRigado();
                ((Casa) gatewaySettingsPage.requireActivity()).getSupportFragmentManager().popBackStack();
                return;
        }
    }
}
