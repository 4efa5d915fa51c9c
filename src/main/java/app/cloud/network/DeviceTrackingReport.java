/*
 * Sends cloud requests for device tracking reports and for the Rigado service, and fetches a
 * gateway's status after an earlier gateway reply. With type 0, onConfirm posts a device's pairing
 * JSON to the tracking endpoint. Failures go to SetSiteRole.onStatus, which re-queues a new type-0
 * report carrying the server time after a 403 on a private network. Any other type makes onConfirm
 * send a generic Rigado request. onResult reads the gateway constructor's fields, fetches the
 * gateway status, and hands the earlier result to SetSiteRole to merge.
 */
package app.cloud.network;


import model.Network2;
import android.text.TextUtils;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.gateway.cloud.GatewayConnector;
import veldenia.ambi.gateway.cloud.RigadoConnector;
import veldenia.ambi.model.Domain;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import app.device.Device;
import app.log.DeviceLog;
import app.model.NetworkType;
import errors.ErrorLog;

import org.json.JSONObject;

public final class DeviceTrackingReport
  implements ConfirmCallback, ResponseCallback
{
  // 0: device report to the cloud, otherwise a request to the Rigado service
  public final int type;
  /**
   * Holds a CloudConnector, GatewayConnector or RigadoConnector, cast back in each path; the
   * declared type is only a shared supertype.
   */
  public final androidx.lifecycle.DefaultLifecycleObserver connector;
  /**
   * The next four fields change meaning by path. For a report they hold the network, device,
   * payload JSON and server time. For Rigado they hold the path, HTTP method, body and log tag.
   * For the gateway constructor they hold the network, gateway id, session and log tag.
   */
  public final Comparable target;
  public final Comparable param;
  public final Object payload;
  public final Object logTag;
  public final ResultCallback callback;
  
  public DeviceTrackingReport(androidx.lifecycle.DefaultLifecycleObserver connector, Comparable target, Comparable param, JSONObject payload, Object logTag,
      ResultCallback callback, int type)
  {
    this.type = type;
    this.connector = connector;
    this.target = target;
    this.param = param;
    this.payload = payload;
    this.logTag = logTag;
    this.callback = callback;
  }
  
  /**
   * Sets type 1 and fills the fields that onResult reads.
   */
  public DeviceTrackingReport(GatewayConnector connector, String gatewayId, String session, ResultCallback callback, Network2 network, String logTag)
  {
    this.type = 1;
    this.connector = connector;
    this.param = gatewayId;
    this.payload = session;
    this.callback = callback;
    this.target = network;
    this.logTag = logTag;
  }
  
  @Override
  public void onResult(int status, Object result)
  {
    String gatewayId = (String)this.param;
    String session = (String)this.payload;
    ResultCallback callback = this.callback;
    // result is not read here; it is handed to SetSiteRole as its target, which treats it as a
    // JSONObject and adds the status to it.
    Network2 network = (Network2)this.target;
    String logTag = (String)this.logTag;
    GatewayConnector connector = (GatewayConnector)this.connector;
    connector.getClass();
    try
    {
      URL url = new URL(connector.baseUrl, "gateways/" + gatewayId + "/status");
      ApiHttpRequest request = new ApiHttpRequest(url, 0);
      request.session = session;
      request.method = "GET";
      request.apiVersion = "v1";
      request.setEmptyBody();
      request.responseHandler = new SetSiteRole(connector, result, callback, network, logTag);
      // Failures of the status request reach the callback through StatusMapper with code 25; an
      // exception while building the request reports 1.
      request.errorCallback = new StatusMapper(callback, 25);
      request.dispatch(request, false);
    }
    catch (Exception e)
    {
      callback.onResult(1, null);
    }
  }
  
  @Override
  public void onConfirm(boolean online)
  {
    switch (this.type)
    {
    case 0:
      {
        Network2 network = (Network2)this.target;
        Device device = (Device)this.param;
        JSONObject payload = (JSONObject)this.payload;
        // The logTag slot carries the server time that SetSiteRole parsed from a 403 reply.
        Date serverTime = (Date)this.logTag;
        CloudConnector connector = (CloudConnector)this.connector;
        connector.getClass();
        ResultCallback callback = this.callback;
        if (online)
        {
          try
          {
            JSONObject object = connector.buildPairingJson(device, network, payload, network.findUnitByAddress(device.getAddress2()));
            NetworkType networkType = network.type;
            NetworkType privateType = NetworkType.NetworkTypePrivate;
            // Private networks are addressed by uuid under "by-mac" and others by id. Both paths
            // start with "/", so URL resolution replaces any path in baseUrl instead of extending
            // it.
            URL url = networkType == privateType ? new URL(connector.baseUrl, "/tracking/networks/by-mac/" + network.uuid + "/devices")
                : new URL(connector.baseUrl, "/tracking/networks/" + network.id + "/devices");
            CloudRequest request = new CloudRequest(url, connector);
            request.method = "POST";
            if (network.type == privateType)
            {
              // Private networks use Basic auth with a one-time password derived from the server
              // time instead of a session. An empty OTP returns here with no request and reports
              // failure to the callback.
              String otp = connector.generateOtp(network, serverTime);
              if (TextUtils.isEmpty(otp)) {
                if (callback != null) {
                  callback.onResult(1, null);
                }
                return;
              }
              // The header becomes "Basic " plus the Base64 of the OTP's UTF-8 bytes, with no
              // separate user-name part.
              byte[] bytes = otp.getBytes(StandardCharsets.UTF_8);
              Locale locale = Locale.US;
              request.authorization = "Basic " + Base64.getEncoder().encodeToString(bytes);
            }
            else
            {
              request.setSession(network.session);
            }
            request.setJsonBody(object);
            request.responseHandler = new StatusMapper(callback, 21);
            // A failed report goes to SetSiteRole.onStatus, which may retry this same report with
            // a fresh server time; a success maps to code 21.
            request.errorCallback = new SetSiteRole(connector, network, device, payload, callback);
            request.start();
          }
          catch (Exception e)
          {
            ErrorLog.logError("unitReport failed ", e, e);
            if (callback != null) {
              callback.onResult(1, null);
            }
          }
        }
        else if (callback != null)
        {
          callback.onResult(6, null);
        }
        return;
      }
    default:
      {
        // For the Rigado path the same fields hold the relative path, the HTTP method and an
        // optional JSON body.
        String path = (String)this.target;
        String method = (String)this.param;
        RigadoConnector connector = (RigadoConnector)this.connector;
        Domain domain = connector.domain;
        String logTag = (String)this.logTag;
        ResultCallback callback = this.callback;
        if (online)
        {
          JSONObject body = (JSONObject)this.payload;
          try
          {
            URL url = new URL(connector.baseUrl, path);
            DeviceLog.info(connector + " getFromUrl " + url);
            ApiHttpRequest request = new ApiHttpRequest(url, 1);
            request.method = method;
            domain.getClass();
            request.token = "RT_oEJWXWbDOjiFpgy2z74yPW05_KrnHHf1mbfguAD9m-tiNYUrnX3mnDOkhKY=";
            request.apiVersion = "RS_PCU_RSG1P2MkVu-26u1NIq5zPh2BhVZ1mt1vq0ElIvbETp4YRaIL3LcR1Vk=";
            // A null body still sends an explicit empty body rather than none.
            if (body != null) {
              request.setJsonBody(body);
            } else {
              request.setEmptyBody();
            }
            request.responseHandler = new ResponseValidator(logTag, callback);
            // Replies are checked by ResponseValidator under the log tag, and errors go through
            // ErrorResultAdapter with 1 where RawCloudRequest passes 0.
            request.errorCallback = new ErrorResultAdapter(1, callback, logTag);
            request.dispatch(request, false);
          }
          catch (Exception e)
          {
            DeviceLog.error(logTag + "got exception " + e, e);
            if (callback != null) {
              callback.onResult(1, null);
            }
          }
        }
        else
        {
          DeviceLog.info(logTag + "no internet");
          if (callback != null) {
            callback.onResult(6, null);
          }
        }
        return;
      }
    }
  }
}
