/*
 * Lists gateway settings as switches and value rows, which onRefresh rebuilds from gatewayState
 * and hands over with submitItems. Each row carries a ToggleListener2 or GatewaySettingHandler
 * built with its own index, so one listener class can tell the rows apart. Some sections appear
 * only under conditions: the gatewayNotify switch needs a named gateway, and the external bridge
 * rows need sites enabled on the host domain.
 */
package veldenia.ambi.pages;

import android.view.View;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SettingItem;
import veldenia.ambi.ui.base.items.SwitchItem;
import veldenia.ambi.util.UiUtils;

import java.util.LinkedList;

public class GeneralSettingsPage extends GatewayBasePage {
    public static final int DEFAULT_INDEX = 0;

    @Override
    public void loadData() {
        PageActionBar actionBar = obtainToolbarController();
        if (actionBar != null) {
            actionBar.setTitle(UiUtils.getString((Casa) requireActivity(), 2131821598));
        }
    }

    @Override
    public final void onRefresh() {
        // A fresh list is built on every refresh, so no rows carry over from an earlier refresh.
        LinkedList list = new LinkedList();

        // The gatewayNotify switch and its footer, which has the name formatted into it, appear
        // only when the gateway name has text.
        if (UiUtils.hasText(gatewayState.name)) {
            list.add(newHeaderItem(2131821155));
            list.add(
                    new SwitchItem(
                            null,
                            null,
                            UiUtils.getString((Casa) requireActivity(), 2131821142),
                            false,
                            gatewayState.gatewayNotify,
                            new ToggleListener2(this, 0)));
            list.add(
                    newFormattedFooterItem(
                            2131821143, gatewayState.name));
        }

        // This block also needs siteEnabled on the activity's domain; the rows after it are shown
        // either way.
        if (gatewayState != null && ((Casa) requireActivity()).domain.siteEnabled) {
            list.add(CasaListPage.newSectionHeader());

            list.add(
                    new SwitchItem(
                            null,
                            null,
                            UiUtils.getString((Casa) requireActivity(), 2131821585),
                            false,
                            gatewayState.externalBridgeEnabled,
                            new ToggleListener2(this, 1)));

            String constructValue = gatewayState.externalBridgeUrl;
            String string = UiUtils.getString((Casa) requireActivity(), 2131821586);
            // An empty or missing bridge URL is replaced by a resource string, so the row shows
            // that text instead of an empty value.
            if (!UiUtils.hasText(constructValue)) {
                constructValue =
                        UiUtils.getString((Casa) requireActivity(), 2131821587);
            }
            list.add(
                    new SettingItem(
                            null,
                            null,
                            null,
                            false,
                            null,
                            true,
                            string,
                            -1,
                            constructValue,
                            1.0f,
                            new GatewaySettingHandler(this, 0)));

            list.add(CasaListPage.newSectionFooter());
        }

        list.add(newHeaderItem(2131821595));
        list.add(
                new SwitchItem(
                        null,
                        null,
                        UiUtils.getString((Casa) requireActivity(), 2131821597),
                        false,
                        gatewayState.hasGatewayOption(2) && gatewayState.hasGatewayOption(1),
                        new ToggleListener2(this, 2)));
        list.add(
                new SwitchItem(
                        null,
                        null,
                        UiUtils.getString((Casa) requireActivity(), 2131821596),
                        false,
                        gatewayState.hasGatewayOption(4) && gatewayState.hasGatewayOption(1),
                        new ToggleListener2(this, 3)));

        list.add(newFooterItem(2131821594));
        list.add(newHeaderItem(2131821600));
        list.add(
                new SettingItem(
                        null,
                        null,
                        null,
                        false,
                        null,
                        true,
                        UiUtils.getString(
                                (Casa) requireActivity(),
                                2131821601),
                        -1,
                        UiUtils.formatDuration(null,
                                gatewayState.gwT1 != 0
                                        ? gatewayState.gwT1
                                        : 1440),
                        1.0f,
                        new GatewaySettingHandler(this, 1)));

        list.add(newFooterItem(2131821599));

        submitItems(list);
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == "back") {
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        // The rows are rebuilt through refreshIfVisible whenever the page starts.
        refreshIfVisible();
    }
}
