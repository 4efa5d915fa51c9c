/*
 * Binds a settings row to navigation: each bindView call uses the index fixed at construction to
 * pick what to open from the given GatewaySettingsPage2. Indexes 0 and 1 open a new page and hand
 * it the source page's gatewayState; every other index opens the mobile gateway settings.
 */
package veldenia.ambi.pages;

import android.view.View;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SettingItem;
import app.recyclerview.ViewBinder;

public final class PageLauncherListener implements ViewBinder {
    public final int areaPageIndex;
    public final GatewaySettingsPage2 page;

    public PageLauncherListener(GatewaySettingsPage2 page, int areaPageIndex) {
        this.areaPageIndex = areaPageIndex;
        this.page = page;
    }

    @Override
    public final void bindView(View view, Object value) {
        GatewaySettingsPage2 page = this.page;
        int dexalResetTotal = areaPageIndex;
        SettingItem item = (SettingItem) value;

        switch (dexalResetTotal) {
            case 0:
            {
                // The opened page gets the same gatewayState object as the source page, assigned
                // straight after opening.
                GatewayPairPage scan3 = (GatewayPairPage) UI.openPage((Casa) page.requireActivity(), "CloudGatewaySelectionPage", GatewayPairPage.class, true, true, page.parentScreen, null, null);
                scan3.gatewayState = page.gatewayState;
                return;
            }
            case 1:
            {
                GatewaySettingsPage settings = (GatewaySettingsPage) UI.openPage((Casa) page.requireActivity(), "RigadoPage", GatewaySettingsPage.class, true, true, page.parentScreen, null, null);
                settings.gatewayState = page.gatewayState;
                return;
            }
            case 2:
            {
                page.openMobileGatewaySettings();
                return;
            }
            // Index 2 and any unexpected value both reach openMobileGatewaySettings, so no index
            // is left without a page.
            default:
        }
        page.openMobileGatewaySettings();
    }
}
