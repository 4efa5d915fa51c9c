package veldenia.ambi.pages;


import model.Network2;
import android.view.View;

import app.model.FirmwareGrade;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SettingItem;
import veldenia.ambi.util.UiUtils;

import java.util.LinkedList;

/**
 * Gateway settings list whose entries depend on the gateway's firmware grade.
 */
public class GatewaySettingsPage2 extends GatewayBasePage
{
    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void loadData()
    {
        PageActionBar actionBar = obtainToolbarController();
        if (actionBar != null)
        {
            actionBar.setTitle(UiUtils.getString((Casa) requireActivity(), 2131821632));
        }
    }

    @Override
    public final void onRefresh()
    {
        LinkedList items = new LinkedList<>();
        items.add(newHeaderItem(2131821153));
        // Regular-grade or demo gateways get one entry, which opens launcher 3, and a plain
        // footer. Other grades get three entries, launchers 0, 1 and 2, and a footer formatted
        // with the gateway's name. Launchers 2 and 3 use the same label.
        if (this.gatewayState.grade == FirmwareGrade.FirmwareGradeRegular || this.gatewayState.isDemo()) {
            String S = UiUtils.getString((Casa) requireActivity(), 2131821163);
            PageLauncherListener listener = new PageLauncherListener(this, 3);
            items.add(new SettingItem(null, null, null, false, null, true, S, -1, null, 1.0F, listener));
            items.add(newFooterItem(2131821151));
        }
        else {
            String S1 = UiUtils.getString((Casa) requireActivity(), 2131821159);
            PageLauncherListener listener = new PageLauncherListener(this, 0);
            items.add(new SettingItem(null, null, null, false, null, true, S1, -1, null, 1.0F, listener));
            String S2 = UiUtils.getString((Casa) requireActivity(), 2131821162);
            PageLauncherListener listener2 = new PageLauncherListener(this, 1);
            items.add(new SettingItem(null, null, null, false, null, true, S2, -1, null, 1.0F, listener2));
            String S3 = UiUtils.getString((Casa) requireActivity(), 2131821163);
            PageLauncherListener listener3 = new PageLauncherListener(this, 2);
            items.add(new SettingItem(null, null, null, false, null, true, S3, -1, null, 1.0F, listener3));
            // A network without a gateway yet names none.
            items.add(newFormattedFooterItem(2131821152, UiUtils.isNotEmpty(this.gatewayState.gatewayName) ? this.gatewayState.gatewayName : UiUtils.getString((Casa) requireActivity(), 2131821160)));
        }
        submitItems(items);
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        // Refreshes after super.onStart, so the list reflects the current gatewayState each time
        // the page starts.
        refreshIfVisible();
    }

    @Override
    public final void onClick(final View view) {
        if (view.getTag() == "back") {
            hideLoading();
        }
    }

    public final void openMobileGatewaySettings() {
        // Token and name are set, and the controller is reset and then rebuilt (onUpdate starts
        // the mobile gateway once the token is this phone's), before the settings page opens.
        this.gatewayState.setGatewayToken(this.gatewayState.domain.sessionTag);
        this.gatewayState.setGatewayName(((Casa) requireActivity()).getBluetoothName());
        this.gatewayState.controller.reset();
        final Network2 gatewayState = this.gatewayState;
        // The opened page is given this same gatewayState object, so its changes show up here.
        gatewayState.controller.onUpdate();
        ((TrashConfirmPage) UI.openPage((Casa) requireActivity(), "MobileGatewaySettingPage", TrashConfirmPage.class, true, true, this.parentScreen, null, null)).gatewayState = this.gatewayState;
    }
}
