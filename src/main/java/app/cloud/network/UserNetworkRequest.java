/*
 * Turns cloud replies into the local user account or network list, and also sends a password-reset
 * request. With type 0, onResult parses a JSON object into the domain's user, creating or
 * reloading it. Any other type walks a JSON array of network entries, creating missing networks
 * and overwriting their session, key id, role, name and type. onConfirm, whatever the type, POSTs
 * the email to "user/reset" and maps the reply and errors to codes 4 and 5.
 */
package app.cloud.network;


import model.Network2;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;

import java.net.URL;
import java.util.Objects;

import app.model.KeyRole;
import app.model.NetworkType;
import app.model.UserAccount;
import errors.ErrorLog;

import org.json.JSONArray;
import org.json.JSONObject;

import veldenia.ambi.util.UiUtils;

public final class UserNetworkRequest
  implements ResponseCallback, ConfirmCallback
{
  // 0: the response is the user account, otherwise it is the list of the user's networks
  public final int type;
  public final CloudConnector connector;
  public final String email;
  public final ResultCallback callback;
  
  public UserNetworkRequest(CloudConnector connector, String email, ResultCallback callback, int type)
  {
    this.type = type;
    this.connector = connector;
    this.email = email;
    this.callback = callback;
  }
  
  @Override
  public void onResult(int status, Object result)
  {
    String email = this.email;
    ResultCallback callback = this.callback;
    CloudConnector connector = this.connector;
    int type = this.type;
    connector.getClass();
    switch (type)
    {
    case 0:
      // Anything but a JSONObject reports 1; if parsing yields no user, no callback is made at
      // all.
      if (result instanceof JSONObject)
      {
        JSONObject object = (JSONObject)result;
        Domain domain = connector.domain;
        UserAccount user = domain.user;
        if (user == null) {
          user = UserAccount.parse(object, domain);
        } else {
          user.loadFrom(object);
        }
        if (user != null)
        {
          // The email field is stored as the user's password as given.
          user.password = email;
          domain.setUser(user);
          if (callback != null) {
            callback.onResult(8, user);
          }
        }
      }
      else if (callback != null)
      {
        callback.onResult(1, null);
      }
      return;
    default:
      // Anything but a JSONArray reports 1. Elements that are not objects are skipped, and the
      // callback gets 8 with null once, after the whole array.
      if (result instanceof JSONArray)
      {
        JSONArray array = (JSONArray)result;
        int length = array.length();
        for (int i = 0; i < length; i++)
        {
          JSONObject object = array.optJSONObject(i);
          if (object != null)
          {
            String networkId = object.optString("network", null);
            Domain domain = connector.domain;
            Network2 network = domain.findNetworkById(networkId);
            // An unknown id gets a new network added to the domain before its fields are filled.
            if (network == null)
            {
              network = domain.createNetwork();
              network.id = networkId;
              domain.addNetwork(network);
            }
            String loginPassword = network.loginPassword;
            byte[] buffer = UiUtils.buffer;
            // changed is raised only when loginPassword actually differs, so reloading the same
            // email leaves the network unmarked.
            if (!Objects.equals(email, loginPassword))
            {
              network.loginPassword = email;
              network.changed = true;
            }
            network.setSession(object.optString("session", null));
            network.keyId = object.optInt("keyID");
            // A missing "role" reads as 0, and a null from fromOrdinal keeps the current role. A
            // "manager" key, if present, overrides it: {"role":2,"manager":false} ends as
            // RoleUser.
            KeyRole role = KeyRole.fromOrdinal(object.optInt("role"));
            if (role != null) {
              network.role = role;
            }
            if (object.opt("manager") != null) {
              network.role = object.optBoolean("manager") ? KeyRole.RoleAdmin : KeyRole.RoleUser;
            }
            network.setName(object.optString("name", null));
            network.setType(NetworkType.fromIndex(object.optInt("type")));
            network.revision = 0;
            network.synchronize(null);
          }
        }
        if (callback != null) {
          callback.onResult(8, null);
        }
      }
      else if (callback != null)
      {
        callback.onResult(1, null);
      }
      return;
    }
  }
  
  @Override
  public void onConfirm(boolean online)
  {
    String email = this.email;
    CloudConnector connector = this.connector;
    connector.getClass();
    ResultCallback callback = this.callback;
    if (online)
    {
      try
      {
        URL url = new URL(connector.baseUrl, "user/reset");
        CloudRequest request = new CloudRequest(url, connector);
        request.method = "POST";
        JSONObject object = new JSONObject();
        object.put("email", email);
        request.setJsonBody(object);
        request.responseHandler = new StatusMapper(callback, 4);
        request.errorCallback = new StatusMapper(callback, 5);
        request.start();
      }
      catch (Exception e)
      {
        ErrorLog.logError("resetUserPassword got:", e, e);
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
