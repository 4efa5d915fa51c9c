/*
 * Serves WifiSettingsPage in two roles. As a view binder it opens a popup menu anchored on the
 * bound view, and that menu has one "forget" option wired to an ItemClickListener with code 5 and
 * the setting item. As a result callback it ignores the id and data and refreshes the page state.
 */
package veldenia.ambi.pages;


import app.ui.listeners2.ItemClickListener;
import android.view.View;

import app.cloud.network.ResultCallback;
import app.recyclerview.ViewBinder;
import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SettingItem;

public final class MenuActionListener implements ViewBinder, ResultCallback {
    public final WifiSettingsPage page;

    public MenuActionListener(WifiSettingsPage page) {
        this.page = page;
    }

    @Override
    public void bindView(View view, Object item) {
        WifiSettingsPage wifiSettingsPage = this.page;
        SettingItem settingItem = (SettingItem) item;
        AnchoredPopupFragment create = AnchoredPopupFragment.create((Casa) wifiSettingsPage.requireActivity(), null);
        create.addOption((Casa) wifiSettingsPage.requireActivity(), R.string.network_cmd_forget, new ItemClickListener(wifiSettingsPage, 5, settingItem));
        // The popup is shown under the tag "actionMenu", anchored to the view being bound.
        create.showAnchored((Casa) wifiSettingsPage.requireActivity(), "actionMenu", view, null);
    }

    @Override // app.cloud.network.ResultCallback
    public void onResult(int id, Object data) {
        this.page.updatePageState();
    }
}
