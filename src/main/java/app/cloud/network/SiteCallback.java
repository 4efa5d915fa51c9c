/*
 * Handles creating and modifying a SiteGroup in the cloud and keeps the current user's list of
 * site access entries in step. onConfirm with kind 0 posts the site JSON to site, but only when
 * the user has a session, and chains a kind-2 SiteCallback for the reply. With other kinds,
 * onConfirm PUTs to site/ plus the siteId and chains a ResponseHandler. onResult with kind 2
 * stores the returned uuid, adds an admin AccessControl that wraps the site, and notifies the
 * domain. With other kinds, onResult removes the entry whose extras is this site and forwards the
 * result with 8.
 */
package app.cloud.network;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.IndexedCallback;

import java.net.URL;
import java.util.ArrayList;

import errors.ErrorLog;
import app.model.AccessControl;
import app.model.KeyRole;
import app.model.SiteGroup;
import app.model.UserAccount;

import org.json.JSONObject;

public final class SiteCallback implements ConfirmCallback, ResponseCallback {

    public final int kind;
    public final CloudConnector connector;
    public final ResultCallback callback;   // handler
    public final SiteGroup site;


    /**
     * This constructor is for the create flow: it fixes kind to 0 and takes an IndexedCallback.
     */
    public SiteCallback(CloudConnector connector, IndexedCallback callback, SiteGroup site) {
        kind = 0;
        this.connector = connector;
        this.callback = callback;
        this.site = site;
    }

    public SiteCallback(CloudConnector connector, SiteGroup site, ResultCallback callback, int kind) {
        this.kind = kind;
        this.connector = connector;
        this.site = site;
        this.callback = callback;
    }

    @Override
    public void onResult(int status, Object result) {
        if (kind == 2) {
            // createSite
            CloudConnector connector = this.connector;
            ResultCallback callback = this.callback;

            // Only the type of the result decides success here; status is ignored.
            if (result instanceof JSONObject) {
                JSONObject json = (JSONObject)result;
                // A missing uuid leaves siteId null, and the AccessControl below is still built
                // and added with that null id.
                String siteId = json.optString("uuid", null);
                SiteGroup site = this.site;
                site.siteId = siteId;

                Domain domain = connector.domain;
                AccessControl access = new AccessControl(site.siteId, site.siteName, KeyRole.RoleAdmin);
                // extras links the access entry back to this exact SiteGroup instance; the removal
                // branch below finds the entry through that link.
                access.extras = site;
                domain.user.sites.add(access);
                // userChanged is called only after the entry has been added, so the domain is
                // notified once the list holds it.
                domain.userChanged();

                if (callback != null) {
                    callback.onResult(8, site);
                }
            }
            else {
                if (callback != null) {
                    callback.onResult(1, null);
                }
            }
            return;
        }
        // This removal path serves every kind other than 2, and it reads connector.domain.user
        // without a null check.
        final UserAccount user = connector.domain.user;

        AccessControl ac = null;
        for (AccessControl item: user.sites) {
            // The match is by reference, not equals, so only the same SiteGroup instance that was
            // stored at creation is found.
            if (item.extras == site) {
                ac = item;
                break;
            }
        }

        if (ac != null) {
            ArrayList<AccessControl> sites = user.sites;
            // The matched entry is looked up again by its accessId through findItem, and the
            // result of that lookup is what gets removed; userChanged fires only when something
            // was actually removed.
            AccessControl old = UserAccount.findItem(ac.accessId, sites);
            if (sites.contains(old)) {
                sites.remove(old);
                user.domain.userChanged();
            }
        }
        ResultCallback handle = callback;
        if (handle != null) {
            // 8 is reported even when no matching entry was found, and the response object is
            // passed through.
            handle.onResult(8, result);
        }
    }

    @Override
    public void onConfirm(boolean confirm) {
        if (kind == 0) {
            // createSite
            SiteGroup site = this.site;
            CloudConnector connector = this.connector;
            ResultCallback callback = this.callback;

            if (confirm) {
                UserAccount user = connector.domain.user;
                // A null user is treated the same as a missing session.
                String session = (user != null) ? user.session : null;

                if (session == null) {
                    if (callback != null) {
                        // Without a session no request is made, and 3 is reported.
                        callback.onResult(3, null);
                    }
                } else {
                    try {
                        URL url = new URL(connector.baseUrl, "site");

                        CloudRequest request = new CloudRequest(url, connector);
                        request.method = "POST";
                        // The user's session is sent as the request's userId.
                        request.userId = session;
                        JSONObject json = site.toJson();
                        request.setJsonBody(json);
                        // success callback
                        request.responseHandler = new SiteCallback(connector, site, (IndexedCallback)callback, 2);
                        // error callback
                        request.errorCallback = new StatusMapper((IndexedCallback)callback, 13); // error
                        // The response handler is a new SiteCallback with kind 2, so the server's
                        // reply goes to the createSite branch of onResult; errors go to
                        // StatusMapper kind 13, which logs the error and reports the converted
                        // status.
                        request.start();
                    } catch (Exception e) {
                        ErrorLog.logException("createSite failed with ", e, e);
                        if (callback != null) {
                            callback.onResult(1, null);
                        }
                    }
                }
            } else {
                // dialog was not confirmed
                if (callback != null) {
                    callback.onResult(6, null);
                }
            }
            return;
        }
        // modifySite
        SiteGroup site = this.site;
        CloudConnector connector = this.connector;
        ResultCallback callback = this.callback;

        if (confirm) {
            try {
                URL url = new URL(connector.baseUrl, "site/" + site.siteId);
                CloudRequest request = new CloudRequest(url, connector);
                request.method = "PUT";
                // Unlike create, modify does not check for a session first. A null user throws
                // inside this try and ends in the 1 report.
                request.userId = connector.domain.user.session;
                JSONObject json = site.toJson();
                request.setJsonBody(json);
                // success callback
                request.responseHandler = new ResponseHandler(connector, (IndexedCallback)callback, 3);
                // error callback
                request.errorCallback = new StatusMapper((IndexedCallback)callback, 10); // error
                // Success goes to a ResponseHandler with kind 3. Errors go to StatusMapper kind
                // 10, which reports the status converted by CloudConnector.toErrorType.
                request.start();
            } catch (Exception e) {
                ErrorLog.logException("modifySite got:", e, e);
                if (callback != null) {
                    callback.onResult(1, null);
                }
            }
        } else {
            // dialog was not confirmed
            if (callback != null) {
                callback.onResult(6, null);
            }
        }
    }

}
