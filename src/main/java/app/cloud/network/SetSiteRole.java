/*
 * Serves three request flows, chosen by constructor, through one class whose generic fields are
 * cast back per flow. The site constructor backs onConfirm, which PUTs role 1 for an email on a
 * site or network. The device constructor backs onStatus, the error handler of a device tracking
 * report, which retries a private network's report after a 403. The gateway constructor backs
 * onResult. It merges a fetched gateway status into an earlier result and refreshes the gateway
 * config when the session is reported invalid.
 */
package app.cloud.network;



import model.Network2;
import app.model.SiteGroup;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.gateway.cloud.GatewayConnector;
import veldenia.ambi.model.Domain;

import java.net.URL;
import java.text.ParseException;
import java.util.Date;

import app.device.Device;
import app.model.KeyRole;
import app.model.NetworkType;
import errors.ErrorLog;

import org.json.JSONException;
import org.json.JSONObject;

import veldenia.ambi.pages.ActionCallback;
import veldenia.ambi.pages.CallbackAdapter;

public final class SetSiteRole
  implements ConfirmCallback, StatusListener, ResponseCallback
{
  public final androidx.lifecycle.DefaultLifecycleObserver connector;
  /**
   * target is a Device, a SiteGroup or an earlier JSON result, and email is a payload JSONObject
   * or an email string, depending on the constructor.
   */
  public final Object target;
  public final Object email;
  public final Network2 network;
  public final ResultCallback callback;
  
  public SetSiteRole(CloudConnector connector, Network2 network, Device device, JSONObject payload, ResultCallback callback)
  {
    this.connector = connector;
    this.network = network;
    this.target = device;
    this.email = payload;
    this.callback = callback;
  }
  
  public SetSiteRole(CloudConnector connector, SiteGroup site, Network2 network, String email, ResultCallback callback)
  {
    this.connector = connector;
    this.target = site;
    this.network = network;
    this.email = email;
    this.callback = callback;
  }
  
  public SetSiteRole(GatewayConnector connector, Object target, ResultCallback callback, Network2 network, String email)
  {
    this.connector = connector;
    this.target = target;
    this.callback = callback;
    this.network = network;
    this.email = email;
  }
  
  @Override
  public void onResult(int status, Object result)
  {
    Object target = this.target;
    ResultCallback callback = this.callback;
    Network2 network = this.network;
    String email = (String)this.email;
    GatewayConnector connector = (GatewayConnector)this.connector;
    connector.getClass();
    try
    {
      JSONObject object = (JSONObject)target;
      JSONObject statusObject = (JSONObject)result;
      object.put("status", statusObject);
      // A status without "sessionValid" counts as valid and goes straight back with code 8. A
      // false value calls updateConfig, whose CallbackAdapter carries the merged object and code
      // 7.
      if (statusObject.optBoolean("sessionValid", true)) {
        callback.onResult(8, object);
      } else {
        connector.updateConfig(network, email, new CallbackAdapter(callback, 7, object));
      }
    }
    catch (Exception e)
    {
      callback.onResult(1, null);
    }
  }
  
  @Override
  public void onStatus(String response, int status)
  {
    Network2 network = this.network;
    Device device = (Device)this.target;
    JSONObject payload = (JSONObject)this.email;
    ResultCallback callback = this.callback;
    CloudConnector connector = (CloudConnector)this.connector;
    connector.getClass();
    try
    {
      // The body is parsed before the status is checked, so a non-JSON body reports 1 whatever the
      // status.
      JSONObject object = new JSONObject(response);
      // Only a 403 on a private network is retried: the server time from the body feeds a new
      // type-0 DeviceTrackingReport, which generates a new one-time password. Other statuses map
      // through toErrorType.
      if (network.type == NetworkType.NetworkTypePrivate && status == 403)
      {
        Date serverTime = CloudConnector.parseServerTime(object);
        connector.executeWhenConnected(new DeviceTrackingReport(connector, network, device, payload, serverTime, callback, 0));
      }
      else if (callback != null)
      {
        callback.onResult(CloudConnector.toErrorType(status), null);
      }
    }
    catch (JSONException | ParseException e)
    {
      ErrorLog.logError("unitReport failed ", e, e);
      if (callback != null) {
        callback.onResult(1, null);
      }
    }
  }
  
  @Override
  public void onConfirm(boolean online)
  {
    String email = (String)this.email;
    CloudConnector connector = (CloudConnector)this.connector;
    connector.getClass();
    ResultCallback callback = this.callback;
    if (online)
    {
      SiteGroup site = (SiteGroup)this.target;
      Network2 network = this.network;
      try
      {
        URL baseUrl = connector.baseUrl;
        StringBuilder builder = new StringBuilder();
        // Example: a site with siteId "s1" gives "site/s1/role/1"; with no site the network id is
        // used, as in "network/7/role/1". Site requests send the user session as userId, and
        // network requests send the network session.
        StringBuilder pathBuilder = builder.append(site != null ? "site/" + site.siteId : "network/" + network.id)
            .append("/role/1");
        KeyRole deniedRole = KeyRole.RoleDenied;
        String path = pathBuilder.toString();
        URL url = new URL(baseUrl, path);
        CloudRequest request = new CloudRequest(url, connector);
        request.method = "PUT";
        Domain domain = connector.domain;
        if (site != null) {
          request.userId = domain.user.session;
        } else {
          request.setSession(network.session);
        }
        JSONObject object = new JSONObject();
        object.put("email", email);
        object.put("token", domain.sessionTag);
        request.setJsonBody(object);
        // Success goes to ActionCallback with code 4, and errors go to StatusMapper with code 17.
        request.responseHandler = new ActionCallback(connector, network, email, callback, 4);
        request.errorCallback = new StatusMapper(callback, 17);
        request.start();
      }
      catch (Exception e)
      {
        ErrorLog.logError("setSiteRole got:", e, e);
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
