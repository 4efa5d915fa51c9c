/*
 * Drives a gateway Wi‑Fi setup page whose list content is picked by an integer pageState.
 * updatePageState derives that state from the connected check, the busy check and the activity's
 * setup state, and calls refreshIfVisible only when the state changes. onRefresh then rebuilds the
 * list for the current state. onStart, connection changes and scan changes all recompute the
 * state, and onStop resets it to 0 so the next start always triggers a refresh. Subclasses supply
 * the static items and the connected and busy checks.
 */
package veldenia.ambi.pages;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.EmptyListItem;
import veldenia.ambi.ui.main.gateway.items.WiFiItem;
import veldenia.ambi.util.UiUtils;
import app.core.CacheHelper;
import types.ControlTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public abstract class NetworkSetupPage extends GatewayBasePage {
    public static final int STATE_LOADING = 0;
    /**
     * Holds 1, 3, 4, 5, 6 or 7 once updatePageState has run; it is 0 only before the first run or
     * after onStop.
     */
    public int pageState;
    /**
     * onRefresh reads the ssid, password and error for the Wi‑Fi item from this bundle; a missing
     * key falls back to an empty string.
     */
    public final Bundle arguments = new Bundle();

    @Override
    public final void loadData() {
        PageActionBar actionBar = obtainToolbarController();
        // The toolbar controller may be absent, and then no title is set.
        if (actionBar != null) {
            actionBar.setTitle(
                    UiUtils.getText((Casa) requireActivity(), 2131821639));
        }
    }

    @Override
    public final void onRefresh() {
        // Cases follow ControlTypes.ordinal of the stored state rather than the raw value; an
        // ordinal outside 0 to 6 submits nothing.
        switch (ControlTypes.ordinal(this.pageState)) {

            case 0:
                LinkedList list = new LinkedList();
                list.add(newHeaderItem(2131822064));
                list.addAll(createStaticItems());
                list.add(CasaListPage.newSectionFooter());
                submitItems(list);
                break;

            case 1:
                submitItems(newProgressItem(""));
                break;

            case 2:
                submitItems(buildEmptyListWithSettingsAction());
                break;

            case 3:
                submitItems(buildEmptyListWithHelpAction());
                break;

            case 4:
                submitItems(buildEmptyListWithRetryAction());
                break;

            case 5:
                byte[] bytes = UiUtils.bytes;
                Drawable drawable = UiUtils.getDrawable(
                        ((Casa) requireActivity()).getResources(),
                        2131231037);
                int color = ((Casa) requireActivity()).getResources().getColor(
                        2131099820,
                        null);

                String string = UiUtils.getText((Casa) requireActivity(),
                        2131822083);
                ArrayList arrayList = new ArrayList();
                submitItems(Collections.singletonList(
                        new EmptyListItem(
                        drawable,
                        color,
                        string,
                        arrayList,
                        null,
                        null)));
                break;

            case 6:
                LinkedList linkedList = new LinkedList();
                linkedList.add(newHeaderItem(2131821171));

                // Each rebuild draws a new id from the shared counter, so the Wi‑Fi item gets a
                // different id on every refresh.
                int id = CasaListPage.idCounter.incrementAndGet();
                String ssid = this.arguments.getString("ssid", "");
                String password = this.arguments.getString("password", "");
                String error = this.arguments.getString("error", "");
                CacheHelper helper = new CacheHelper(18, this);
                linkedList.add(new WiFiItem(id, ssid, password, error, helper));

                linkedList.add(CasaListPage.newSectionFooter());
                submitItems(linkedList);
                break;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        updatePageState();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Computed states are never 0, so resetting here makes the comparison in updatePageState
        // differ on the next onStart and forces a refresh.
        this.pageState = 0;
    }

    @Override
    public final void onClick(View view) {
        if (view.getTag() == "back") {
            requireActivity().onBackPressed();
        }
    }

    @Override
    public final void onConnectionStateChanged(int state) {
        updatePageState();
    }

    @Override
    public final void onScanStateChanged(boolean scanning) {
        updatePageState();
    }

    public abstract LinkedList createStaticItems();

    public abstract boolean isBusy();

    public abstract boolean isConnected();

    public abstract void saveCredentials(String ssid, String password);

    public abstract void reportError(String message);

    public final void updatePageState() {
        boolean connected = isConnected();
        // Connected wins over everything: the state stays 1 whatever the busy flag or setup state.
        int state = 1;

        if (!connected) {
            if (isBusy()) {
                state = 7;
            } else {
                Casa casa = (Casa) requireActivity();
                int setupState = casa.getSetupState();
                int type = ControlTypes.ordinal(setupState);
                // Example: disconnected, not busy and setup ordinal 1 gives state 4; any ordinal
                // past 2 gives 6.
                switch (type) {
                    case 0:
                        state = 3;
                        break;
                    case 1:
                        state = 4;
                        break;
                    case 2:
                        state = 5;
                        break;
                    default:
                        state = 6;
                        break;
                }
            }
        }

        // Refreshing only on change avoids rebuilding the list when callbacks report the same
        // state again.
        if (this.pageState != state) {
            this.pageState = state;
            refreshIfVisible();
        }
    }
}
