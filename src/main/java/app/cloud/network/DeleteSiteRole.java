/*
 * Removes a user's role on a site or network in the cloud and mirrors the removal in the signed-in
 * user's account. onConfirm builds a DELETE request. Its path starts with "network/" when a
 * network is set and "site/" otherwise. It installs a fresh DeleteSiteRole with the same fields as
 * the response handler. That instance's onResult updates the local lists and then reports code 8
 * to the caller. The callback hears 1 when building the request throws and 6 when offline.
 */
package app.cloud.network;


import model.Network2;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;

import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

import app.model.AccessControl;
import app.model.UserAccount;
import errors.ErrorLog;

import veldenia.ambi.util.UiUtils;

public final class DeleteSiteRole
  implements ResponseCallback, ConfirmCallback
{
  public final String email;
  public final AccessControl target;
  public final Network2 network;
  public final CloudConnector connector;
  public final ResultCallback callback;
  
  /**
   * Both constructors store the same fields in a different parameter order; onConfirm builds its
   * response handler with this one.
   */
  public DeleteSiteRole(CloudConnector connector, String email, Network2 network, AccessControl target, ResultCallback callback)
  {
    this.connector = connector;
    this.email = email;
    this.network = network;
    this.target = target;
    this.callback = callback;
  }
  
  public DeleteSiteRole(CloudConnector connector, Network2 network, AccessControl target, String email, ResultCallback callback)
  {
    this.connector = connector;
    this.network = network;
    this.target = target;
    this.email = email;
    this.callback = callback;
  }
  
  @Override
  public void onResult(int status, Object result)
  {
    Domain domain = this.connector.domain;
    String uuid = domain.user.uuid;
    byte[] buffer = UiUtils.buffer;
    // The local lists are touched only when the stored email equals the current user's uuid; for
    // any other value only the callback runs.
    if (Objects.equals(this.email, uuid))
    {
      Network2 network = this.network;
      AccessControl target = this.target;
      // A non-null network means the role was on a network, so the entry is looked up in
      // user.networks; otherwise it is looked up in user.sites, matching on target.accessId.
      if (network != null)
      {
        UserAccount user = domain.user;
        user.getClass();
        String accessId = target.accessId;
        ArrayList<AccessControl> networks = user.networks;
        AccessControl access = UserAccount.findItem(accessId, networks);
        // Removal and the userChanged notification happen only when the entry found is actually in
        // the list, so an unmatched accessId changes nothing.
        if (networks.contains(access))
        {
          networks.remove(access);
          user.domain.userChanged();
        }
      }
      else
      {
        UserAccount user = domain.user;
        user.getClass();
        String accessId = target.accessId;
        ArrayList<AccessControl> sites = user.sites;
        AccessControl access = UserAccount.findItem(accessId, sites);
        if (sites.contains(access))
        {
          sites.remove(access);
          user.domain.userChanged();
        }
      }
    }
    // Every path reaches this, so the caller gets 8 with the server result whether or not a local
    // entry was removed.
    ResultCallback callback = this.callback;
    if (callback != null) {
      callback.onResult(8, result);
    }
  }
  
  @Override
  public void onConfirm(boolean online)
  {
    AccessControl target = this.target;
    String email = this.email;
    CloudConnector connector = this.connector;
    connector.getClass();
    ResultCallback callback = this.callback;
    if (online)
    {
      try
      {
        URL baseUrl = connector.baseUrl;
        StringBuilder builder = new StringBuilder();
        Network2 network = this.network;
        // Example: a site with accessId "a1" and email "x" gives "site/a1/user/x", resolved
        // against the connector's base URL.
        String path = builder.append(network != null ? "network/" : "site/").append(target.accessId).append("/user/")
            .append(email).toString();
        URL url = new URL(baseUrl, path);
        CloudRequest request = new CloudRequest(url, connector);
        request.method = "DELETE";
        // Network requests authenticate with the network's session, while site requests put the
        // user's session into userId.
        if (network != null) {
          request.setSession(network.session);
        } else {
          request.userId = connector.domain.user.session;
        }
        request.setEmptyBody();
        request.responseHandler = new DeleteSiteRole(connector, email, network, target, callback);
        // Server errors reach the callback through StatusMapper with code 8, the same code a
        // success reports.
        request.errorCallback = new StatusMapper(callback, 8);
        request.start();
      }
      catch (Exception e)
      {
        ErrorLog.logError("deleteSiteRole got:", e, e);
        if (callback != null) {
          callback.onResult(1, null);
        }
      }
    }
    else if (callback != null)
    {
      callback.onResult(6, null);
    }
  }
}
