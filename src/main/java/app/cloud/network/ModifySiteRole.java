/*
 * Changes a user's role on a site or network in the cloud and applies the new role locally.
 * onConfirm sends a PUT whose path ends in the role's ordinal, with the email and the domain's
 * session tag in a JSON body. It installs a new ModifySiteRole with the same fields to handle the
 * reply. That instance's onResult writes the role into the target. When the email is the signed-in
 * user's, it also updates the matching entry in the user's networks or sites list, then reports 8.
 */
package app.cloud.network;


import model.Network2;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;

import java.net.URL;
import java.util.Objects;

import app.model.AccessControl;
import app.model.KeyRole;
import app.model.UserAccount;
import errors.ErrorLog;

import org.json.JSONObject;

import veldenia.ambi.pages.CallbackAdapter2;
import veldenia.ambi.util.UiUtils;

public final class ModifySiteRole
  implements ConfirmCallback, ResponseCallback
{
  public final AccessControl target;
  public final String email;
  public final Network2 network;
  public final KeyRole role;
  public final CloudConnector connector;
  public final ResultCallback callback;
  
  /**
   * Both constructors store the same fields in a different parameter order; onConfirm builds its
   * handler with this one.
   */
  public ModifySiteRole(CloudConnector connector, AccessControl target, KeyRole role, String email, Network2 network, CallbackAdapter2 callback)
  {
    this.connector = connector;
    this.target = target;
    this.role = role;
    this.email = email;
    this.network = network;
    this.callback = callback;
  }
  
  public ModifySiteRole(CloudConnector connector, Network2 network, AccessControl target, KeyRole role, String email, CallbackAdapter2 callback)
  {
    this.connector = connector;
    this.network = network;
    this.target = target;
    this.role = role;
    this.email = email;
    this.callback = callback;
  }
  
  @Override
  public void onResult(int status, Object result)
  {
    CloudConnector connector = this.connector;
    connector.getClass();
    AccessControl target = this.target;
    // The target always takes the new role, even when the affected user is someone else.
    KeyRole role = target.role = this.role;
    Domain domain = connector.domain;
    UserAccount user = domain.user;
    // With no signed-in user the local lists are skipped and only the callback runs.
    if (user != null)
    {
      String userEmail = user.email;
      byte[] buffer = UiUtils.buffer;
      // Local entries change only when the email is the current user's own, since those lists hold
      // that user's access.
      if (Objects.equals(this.email, userEmail))
      {
        Network2 network = this.network;
        String accessId = target.accessId;
        AccessControl access;
        if (network != null) {
          access = UserAccount.findItem(accessId, domain.user.networks);
        } else {
          access = UserAccount.findItem(accessId, domain.user.sites);
        }
        // If no entry matches, the lists are left unchanged and no userChanged is raised.
        if (access != null)
        {
          access.role = role;
          domain.userChanged();
        }
      }
    }
    ResultCallback callback = this.callback;
    if (callback != null) {
      callback.onResult(8, result);
    }
  }
  
  @Override
  public void onConfirm(boolean online)
  {
    AccessControl target = this.target;
    KeyRole role = this.role;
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
        // Example: a network accessId "n5" and a role whose ordinal is 2 give "network/n5/role/2".
        // The role is sent as its ordinal, so reordering KeyRole changes the number sent.
        String path = builder.append(network != null ? "network/" : "site/").append(target.accessId).append("/role/")
            .append(role.ordinal()).toString();
        URL url = new URL(baseUrl, path);
        CloudRequest request = new CloudRequest(url, connector);
        request.method = "PUT";
        Domain domain = connector.domain;
        if (network != null) {
          request.setSession(network.session);
        } else {
          request.userId = domain.user.session;
        }
        JSONObject object = new JSONObject();
        object.put("email", email);
        object.put("token", domain.sessionTag);
        request.setJsonBody(object);
        // This cast holds because both constructors accept only a CallbackAdapter2, so the field
        // is one or null.
        CallbackAdapter2 adapter = (CallbackAdapter2)callback;
        request.responseHandler = new ModifySiteRole(connector, target, role, email, network, adapter);
        // Server errors map to code 12 through StatusMapper.
        request.errorCallback = new StatusMapper(adapter, 12);
        request.start();
      }
      catch (Exception e)
      {
        ErrorLog.logError("modifySiteRole got:", e, e);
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
