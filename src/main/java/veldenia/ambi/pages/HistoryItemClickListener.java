/*
 * Click handler for the two actions on a network history entry. Kind 0 asks the cloud connector to
 * restore the page's network from that entry. Any other kind fetches the network stored in that
 * entry.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.view.View;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.network.items.NetworkHistoryItem;
import app.dispatch.TaskDispatcher;
import errors.ErrorLog;

public final class HistoryItemClickListener implements View.OnClickListener {
    public final int kind;
    public final NetworkHistoryItem item;
    public final NetworkHistoryPage page;

    public HistoryItemClickListener(NetworkHistoryPage networkHistoryPage, NetworkHistoryItem networkHistoryItem, int kind) {
        this.kind = kind;
        this.page = networkHistoryPage;
        this.item = networkHistoryItem;
    }

    @Override
    public final void onClick(View view) {
        NetworkHistoryItem networkHistoryItem = this.item;
        NetworkHistoryPage networkHistoryPage = this.page;
        Network2 display = networkHistoryPage.network;
        switch (kind) {
            case 0:
                // The page's history state is set to 3 before the restore is requested. The result
                // comes back through a TaskDispatcher of kind 8 that holds the network and the
                // item, and the page is refreshed right after the request is issued.
                networkHistoryPage.historyState = 3;
                CloudConnector status = ((Casa) networkHistoryPage.requireActivity()).cloudConnector;
                int historyId = networkHistoryItem.networkId;
                status.resolveNetworkRestore(display, historyId, 1, new TaskDispatcher(networkHistoryPage, display, networkHistoryItem, 8));
                networkHistoryPage.refreshIfVisible();
                break;
            default:
                CloudConnector status2 = ((Casa) networkHistoryPage.requireActivity()).cloudConnector;
                int historyId2 = networkHistoryItem.networkId;
                TemplateImportCallback templateImportCallback = new TemplateImportCallback(networkHistoryPage, display, 1);
                status2.getClass();
                // If there is no network, no network id, or the entry id is -1, no request is sent
                // and the callback gets result 1 with no data.
                if (display == null || display.id == null || historyId2 == -1) {
                    templateImportCallback.onResult(1, null);
                } else {
                    // For example, network id abc and entry 42 give the path
                    // network/abc/history/42. That path is fetched with GET, and the result goes
                    // to the TemplateImportCallback.
                    String strX = "network/" + display.id + "/history/" + historyId2;
                    status2.request(strX, ErrorLog.concat("retrieveNetworkFromHistory ", strX, ": "), display.session, true, "GET", null, 2, templateImportCallback);
                }
                break;
        }
    }
}
