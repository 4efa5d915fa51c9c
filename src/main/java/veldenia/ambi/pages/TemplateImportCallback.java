/*
 * Handles the result of a network request made for a NetworkHistoryPage. Kind 0 requests the
 * history of the stored network again. Any other kind turns a JSON result with code 8 into a demo
 * network in preview mode and downloads its images with the stored network as argument.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.text.TextUtils;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import app.cloud.network.ResultCallback;
import app.model.NetworkType;
import app.demo.DemoSession;

import org.json.JSONObject;

public final class TemplateImportCallback implements ResultCallback {
    public final int kind;
    public final NetworkHistoryPage page;
    public final Network2 scene;

    public TemplateImportCallback(NetworkHistoryPage networkHistoryPage, Network2 network2, int i) {
        this.kind = i;
        this.page = networkHistoryPage;
        this.scene = network2;
    }

    @Override
    public final void onResult(int i, Object obj) {
        Network2 network2 = this.scene;
        NetworkHistoryPage networkHistoryPage = this.page;
        switch (this.kind) {
            case 0:
                networkHistoryPage.requestHistory(network2);
                break;
            default:
                // Only result code 8 is handled; other codes, and a null JSON object, create
                // nothing.
                if (i == 8) {
                    JSONObject jSONObject = (JSONObject) obj;
                    Domain domain = ((Casa) networkHistoryPage.requireActivity()).domain;
                    Network2 network2CreateNetwork;
                    if (jSONObject == null) {
                        network2CreateNetwork = null;
                    } else {
                        // Build a demo network from the received JSON
                        network2CreateNetwork = domain.createNetwork();
                        // An empty JSON object still gives a demo network, just without imported
                        // images or public data.
                        if (jSONObject.length() > 0) {
                            network2CreateNetwork.importImages(jSONObject.optJSONArray("images"));
                            network2CreateNetwork.importPublic(jSONObject);
                        }
                        DemoSession networkTask = new DemoSession(network2CreateNetwork);
                        // The DemoSession is set as controller 2, and the network is marked as a
                        // loaded demo in preview.
                        network2CreateNetwork.controller.setController(2, networkTask);
                        network2CreateNetwork.setType(NetworkType.NetworkTypeDemo);
                        network2CreateNetwork.setStatus(app.model.NetworkStatus.NetworkStatusLoaded);
                        network2CreateNetwork.preview = true;
                        boolean empty = TextUtils.isEmpty(network2CreateNetwork.name);
                        Domain networkDomain = network2CreateNetwork.domain;
                        // Without a name a fixed string is used; otherwise the existing name is
                        // put into a formatted string.
                        if (empty) {
                            network2CreateNetwork.setName(networkDomain.casa.getString(2131821881));
                        } else {
                            network2CreateNetwork.setName(networkDomain.casa.getString(2131821882, network2CreateNetwork.name));
                        }
                    }
                    if (network2CreateNetwork != null) {
                        network2CreateNetwork.downloadImages(network2, new NetworkHistoryHandler(networkHistoryPage, 1));
                    }
                }
                break;
        }
    }
}
