/*
 * Removes the current user from a network once the user confirms. The instance that receives the
 * confirmation sends a DELETE for that network and user. It installs a fresh instance with the
 * same connector, access entry and callback as the response handler. On success, that instance
 * drops the matching entry from the user's network list, notifies the domain and reports 8 with
 * the response data.
 */
package app.cloud.network;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;

import java.net.URL;
import java.util.ArrayList;

import app.model.AccessControl;
import app.model.UserAccount;

import errors.ErrorLog;

public final class NetworkRoleDeleter implements ConfirmCallback, ResponseCallback {
    public final CloudConnector connector;
    public final AccessControl access;

    public final ResultCallback callback;

    @Override
    public void onConfirm(boolean confirmed) {
        AccessControl access = this.access;
        CloudConnector connector = this.connector;
        Domain domain = connector.domain;
        ResultCallback callback = this.callback;
        if (confirmed) {
            try {
                // Builds baseUrl + network/<accessId>/user/<user uuid>. A malformed URL or a
                // missing domain or user throws and is reported below as 1.
                URL url = new URL(connector.baseUrl, "network/" + access.accessId + "/user/" + domain.user.uuid);
                CloudRequest request = new CloudRequest(url, connector);
                request.method = "DELETE";
                // Set directly rather than through setSession, so no session header or cookie is
                // sent.
                request.userId = domain.user.session;
                request.setEmptyBody();
                request.responseHandler = new NetworkRoleDeleter(connector, access, callback);
                request.errorCallback = new StatusMapper(callback, 6);
                request.start();
                return;
            } catch (Exception e) {
                ErrorLog.logWithException("deleteNetworkRole got:", e, e);
                if (callback != null) {
                    callback.onResult(1, null);
                    return;
                }
                return;
            }
        }
        // A declined confirmation reports 6 with no data.
        if (callback != null) {
            callback.onResult(6, null);
        }
    }

    @Override
    public void onResult(int status, Object data) {
        UserAccount account = this.connector.domain.user;
        String id = this.access.accessId;
        ArrayList networks = account.networks;
        AccessControl item = UserAccount.findItem(id, networks);
        // findItem's result is removed only when it is actually in the list, so an unknown id
        // changes nothing and skips userChanged.
        if (networks.contains(item)) {
            networks.remove(item);
            account.domain.userChanged();
        }
        ResultCallback callback = this.callback;
        if (callback != null) {
            callback.onResult(8, data);
        }
    }

    public NetworkRoleDeleter(CloudConnector connector, AccessControl access, ResultCallback callback) {
        this.connector = connector;
        this.access = access;
        this.callback = callback;
    }
}
