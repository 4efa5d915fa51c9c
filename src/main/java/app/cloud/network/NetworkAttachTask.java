/*
 * Sends a cloud request once the user confirms. Mode 0 sends PUT network/{id}/site/{siteId} with
 * the network session and the domain session tag as token. Any other mode sends DELETE
 * network/{id}/site. A declined confirmation reports 6 and a setup exception reports 1, each only
 * when the callback is non-null. For an attach, a mode 1 copy of this task receives the reply. It
 * stores the returned revision, grants the user admin access, links the network to the site and
 * reports 8.
 */
package app.cloud.network;


import model.Network2;
import app.dispatch.TaskDispatcher;
import errors.ErrorLog;
import app.model.AccessControl;
import app.model.KeyRole;
import app.model.SiteGroup;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.pages.ReorderDragListener2;
import java.net.URL;

/**
 * Attaches a network to a site (mode 0) or detaches it (any other mode) once confirmed.
 * An instance is also used as the success handler of the attach request.
 */
public final class NetworkAttachTask implements ConfirmCallback, ResponseCallback {

    /**
     * onConfirm treats 0 as attach and every other value as detach. Mode 1 is set only on the
     * reply handler.
     */
    public final int mode;

    public final CloudConnector connector;

    public final Network2 network;

    public final SiteGroup site;

    public final ResultCallback callback;

    public NetworkAttachTask(CloudConnector connector, Network2 network2, SiteGroup site, ResultCallback callback, int i) {
        this.mode = i;
        this.connector = connector;
        this.network = network2;
        this.site = site;
        this.callback = callback;
    }

    @Override
    public void onConfirm(boolean confirmed) {
        switch (this.mode) {
            case 0: {
                Network2 network2 = this.network;
                SiteGroup site = this.site;
                CloudConnector connector = this.connector;
                ResultCallback callback = this.callback;
                if (confirmed) {
                    try {
                        // This resolves relative to baseUrl by java.net.URL rules. For network 5
                        // and site 7 with base ".../api/", the result is
                        // ".../api/network/5/site/7". A base path without a trailing slash loses
                        // its last segment.
                        URL url = new URL(connector.baseUrl, "network/" + network2.id + "/site/" + site.siteId);
                        CloudRequest request = new CloudRequest(url, connector);
                        request.method = "PUT";
                        request.setSession(network2.session);
                        request.token = connector.domain.sessionTag;
                        request.setEmptyBody();
                        // A fresh instance in mode 1 carries the same connector, network, site and
                        // callback, so onResult below updates the same objects.
                        request.responseHandler = new NetworkAttachTask(connector, network2, site, callback, 1);
                        request.errorCallback = new StatusMapper(callback, 18);
                        request.start();
                    } catch (Exception e) {
                        // URL building and request setup share this handler, so a malformed URL or
                        // a failed cast is reported to the callback as code 1.
                        ErrorLog.report("attachNetwork got:", e, e);
                        if (callback != null) {
                            callback.onResult(1, null);
                        }
                    }
                } else if (callback != null) {
                    // 6 tells the caller the user declined, and no request is sent.
                    callback.onResult(6, null);
                }
                return;
            }
            default: {
                Network2 network22 = this.network;
                SiteGroup site2 = this.site;
                CloudConnector connector2 = this.connector;
                ResultCallback callback2 = this.callback;
                if (confirmed) {
                    try {
                        // Detach names no site id, so the path ends at "/site".
                        URL url = new URL(connector2.baseUrl, "network/" + network22.id + "/site");
                        CloudRequest request = new CloudRequest(url, connector2);
                        request.method = "DELETE";
                        request.setSession(network22.session);
                        request.setEmptyBody();
                        // The callback is cast to ReorderDragListener2. A callback of another type
                        // throws here, and the catch below reports that as code 1. TaskDispatcher
                        // kind 19 detaches the network from the site once the reply arrives.
                        request.responseHandler = new TaskDispatcher(network22, site2, (ReorderDragListener2) callback2, 19);
                        request.errorCallback = new StatusMapper((ReorderDragListener2) callback2, 23);
                        request.start();
                    } catch (Exception e) {
                        ErrorLog.report("attachNetwork got:", e, e);
                        if (callback2 != null) {
                            callback2.onResult(1, null);
                        }
                    }
                } else if (callback2 != null) {
                    callback2.onResult(6, null);
                }
                return;
            }
        }
    }

    @Override
    public void onResult(int result, Object data) {
        CloudConnector connector = this.connector;
        if (data instanceof Integer) {
            Integer num = (Integer) data;
            int intValue = num.intValue();
            Network2 network2 = this.network;
            network2.revision = intValue;
            // The access entry is added on every Integer reply, even when the network is already
            // in the site.
            AccessControl access = new AccessControl(network2.id, network2.name, KeyRole.RoleAdmin);
            access.extras = network2;
            connector.domain.user.networks.add(access);
            SiteGroup site = this.site;
            // The contains check keeps a repeated reply from linking the network to the site twice
            // or re-running the max-id and change notifications.
            if (!site.networks.contains(network2)) {
                network2.setSite(site, true);
                site.networks.add(network2);
                site.updateMaxIds();
                site.domain.userChanged();
            }
            ResultCallback callback = this.callback;
            if (callback != null) {
                // 8 is the success code, which ScopedCallback answers by syncing the network.
                callback.onResult(8, null);
            }
        }
    }
}
