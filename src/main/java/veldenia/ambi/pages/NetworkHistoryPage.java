/*
 * Shows a network's history as a list whose content depends on historyState. onStart calls
 * refreshHistory. For a demo network it sets state 2; otherwise it sets state 3 and asks the
 * activity's cloud connector for the network's history, passing a NetworkHistoryHandler.
 * setHistoryItems, when called, copies two collections of rows, sets state 1 and refreshes.
 * onRefresh passes the state through ControlTypes.ordinal and draws one of three layouts.
 * appendNames builds readable name lists out of JSON arrays.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.text.TextUtils;
import android.view.View;

import types.ControlTypes;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.network.items.NetworkHistoryItem;
import veldenia.ambi.ui.main.network.renderer.NetworkHistoryRenderer;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkHistoryPage extends CasaListPage {
    public static final int DEFAULT_INDEX = 0;
    public Network2 network;
    /**
     * Rows shown in the first section, between its header and footer, after the leading entry.
     */
    public final ArrayList historyItems;
    /**
     * Rows shown in the second section.
     */
    public final ArrayList otherHistoryItems;
    /**
     * Starts at 3, the value refreshHistory sets before it requests history.
     */
    public int historyState = 3;


    public NetworkHistoryPage() {
        this.historyItems = new ArrayList();
        this.otherHistoryItems = new ArrayList();
    }

    @Override
    public final List getExtraRendererClasses() {
        return Collections.singletonList(NetworkHistoryRenderer.class);
    }

    @Override
    public final void loadData() {
        PageActionBar actionBar = obtainToolbarController();
        if (actionBar != null) {
            actionBar.setTitle(getString(2131821763));
        }
    }

    @Override
    public final void onRefresh() {
        // Cases 0 and 1 build the same two header and footer pairs. Only case 0 adds the leading
        // entry with a mode 0 handler and both stored row lists. Case 2 replaces the list with one
        // progress row. There is no default, so any other ordinal submits nothing and the list
        // stays as it was.
        switch (ControlTypes.ordinal(this.historyState)) {
            case 0: {
                LinkedList items = new LinkedList<>();
                items.add(newHeaderItem(2131821744));
                items.add(new NetworkHistoryItem(-1, null, getString(2131821746), null, null, 0L, new NetworkHistoryHandler(this, 0)));
                items.addAll(this.historyItems);
                items.add(newFooterItem(2131821745));
                items.add(newHeaderItem(2131821762));
                items.addAll(this.otherHistoryItems);
                items.add(newFooterItem(2131821761));
                submitItems(items);
                return;
            }
            case 1: {
                LinkedList items = new LinkedList<>();
                items.add(newHeaderItem(2131821744));
                items.add(newFooterItem(2131821745));
                items.add(newHeaderItem(2131821762));
                items.add(newFooterItem(2131821761));
                submitItems(items);
                return;
            }
            case 2:
                submitItems(newProgressItem(""));
                return;
        }
    }

    /**
     * For a non-empty array, appends a blank line if the builder already has text, then the label
     * resource i, a colon, the non-empty name fields separated by commas, and a full stop.
     * Example: an empty builder and objects named A, an empty name, and B give "label: A, B.". A
     * null or empty array adds nothing.
     */
    public final void appendNames(StringBuilder sb, int i, JSONArray jSONArray) {
        int length = jSONArray == null ? 0 : jSONArray.length();
        if (length != 0) {
            if (sb.length() > 0) {
                sb.append("\n\n");
            }
            sb.append(getString(i));
            sb.append(": ");
            int start = sb.length();
            for (int i2 = 0; i2 < length; i2++) {
                JSONObject optJSONObject = jSONArray.optJSONObject(i2);
                if (optJSONObject != null) {
                    String optString = optJSONObject.optString("name");
                    if (!TextUtils.isEmpty(optString)) {
                        // Comparing with start rather than zero keeps the comma off the first
                        // name. Entries that are not objects, or have an empty name, add nothing.
                        if (sb.length() > start) {
                            sb.append(", ");
                        }
                        sb.append(optString);
                    }
                }
            }
            sb.append('.');
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        refreshHistory();
    }

    public final void refreshHistory() {
        // network must be set before onStart, because it is dereferenced here without a null
        // check.
        if (this.network.isDemo()) {
            this.historyState = 2;
        } else {
            this.historyState = 3;
            requestHistory(this.network);
        }
        refreshIfVisible();
    }

    public final void requestHistory(Network2 network2) {
        CloudConnector connector = ((Casa) requireActivity()).cloudConnector;
        NetworkHistoryHandler handler = new NetworkHistoryHandler(this, 3);
        // Without a network id the handler is called right away with code 1 and null, and no
        // request is sent.
        if (network2 != null && network2.id != null) {
            String path = "network/" + network2.id + "/history";
            connector.request(path, "retrieveNetworkHistory " + path + ": ", network2.session, true, "GET", null, 3, handler);
        } else {
            handler.onResult(1, null);
        }
    }

    /**
     * The elements are copied into the kept lists, so later changes to the argument collections do
     * not show. State 1 makes the next refresh draw them.
     */
    public final void setHistoryItems(Collection collection, Collection collection2) {
        this.historyState = 1;
        this.historyItems.clear();
        this.historyItems.addAll(collection);
        this.otherHistoryItems.clear();
        this.otherHistoryItems.addAll(collection2);
        refreshIfVisible();
    }

    public final void restoreFromHistory(Network2 network2, NetworkHistoryItem networkHistoryItem) {
        // restoreFlag is cleared before the restore request starts, and the result goes to a
        // NetworkHistoryHandler in mode 2.
        UiUtils.restoreFlag = false;
        ((Casa) requireActivity()).cloudConnector.resolveNetworkRestore(network2, networkHistoryItem.networkId, 0, new NetworkHistoryHandler(this, 2));
    }

    @Override
    public final void onClick(View view) {
        // The tag is compared by identity with the literals "back" and "cancel", and either one
        // hides the loading indicator.
        if (view.getTag() == "back" || view.getTag() == "cancel") {
            hideLoading();
        }
    }
}
