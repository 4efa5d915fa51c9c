/*
 * Responds to a boolean callback for the gateway settings page without reading the boolean. Action
 * 0 clears the loading dialog and exports the page's network app settings through rigadoConnector,
 * with SettingsActionHandler action 2 as the handler. Any other action calls configureRigado.
 */
package veldenia.ambi.pages;

import veldenia.ambi.ui.Casa;
import app.model.BoolListener;

public final class PageAction2 implements BoolListener {
    public final int action;
    public final GatewaySettingsPage page;

    public PageAction2(GatewaySettingsPage gatewaySettingsPage, int i) {
        this.action = i;
        this.page = gatewaySettingsPage;
    }


    @Override // app.model.BoolListener
    public final void onChanged(boolean z) {
        GatewaySettingsPage gatewaySettingsPage = this.page;
        switch (this.action) {
            case 0:
                // The gateway's removal is saved: the loading overlay its event 31 showed goes.
                ((Casa) gatewaySettingsPage.requireActivity()).ui.getLoadingDialog().refreshWith((Casa) gatewaySettingsPage.requireActivity(), 0, null);
                ((Casa) gatewaySettingsPage.requireActivity()).rigadoConnector.exportAppSettings(gatewaySettingsPage.network, new SettingsActionHandler(gatewaySettingsPage, 2));
                return;
            default:
                gatewaySettingsPage.configureRigado();
                return;
        }
    }
}
