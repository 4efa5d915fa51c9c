/*
 * Click handler that shows the appearance profiles of the fixture it was built with for a lamp
 * page. The kind value picks one of two ways of showing them.
 */
package veldenia.ambi.pages;

import android.view.View;

import veldenia.ambi.ui.Casa;

import app.model.Fixture;

import java.util.ArrayList;

public final class AppearanceClickListener implements View.OnClickListener {
    public final int kind;
    public final LampPage page;
    public final Fixture items;

    public AppearanceClickListener(LampPage devicePage, Fixture arrayList, int kind) {
        this.kind = kind;
        this.page = devicePage;
        this.items = arrayList;
    }

    @Override
    public final void onClick(View view) {
        Fixture arrayList;
        LampPage page = this.page;
        page.getClass();
        switch (this.kind) {
            case 0:
                arrayList = this.items;
                page.showAppearanceSelection(arrayList.getProfiles());
                break;
            // Any kind other than 0 opens an item list page under the name AppearanceSelectionPage
            // with the same profiles. The activity's domain and a PageListener of kind 7 on the
            // lamp page are passed in with them.
            default:
                arrayList = this.items;
                ArrayList appearanceProfile = arrayList.getProfiles();
                Casa authenticationCallback = (Casa) page.requireActivity();
                ((ItemListFragment) UI.openPage(authenticationCallback, "AppearanceSelectionPage", ItemListFragment.class, true, true, page.parentScreen, null, null)).setItems(authenticationCallback.domain, null, 2131821071, appearanceProfile, new PageListener(page, 7), true);
                break;
        }
    }
}
