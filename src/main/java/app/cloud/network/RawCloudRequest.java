/*
 * Sends one arbitrary cloud request once connectivity is confirmed, using a path, method, token
 * and optional JSON body supplied by the caller. Replies are checked by ResponseValidator, tagged
 * with requestId. Failures go through ErrorResultAdapter. The callback hears 1 when building the
 * request throws and 6 when offline.
 */
package app.cloud.network;

import veldenia.ambi.gateway.cloud.CloudConnector;

import java.net.URL;

import org.json.JSONObject;

import app.log.DeviceLog;

public final class RawCloudRequest
  implements ConfirmCallback
{
  public final CloudConnector connector;
  public final String path;
  public final String token;
  /**
   * When false, userId is cleared after the token has been applied.
   */
  public final boolean useSession;
  public final String method;
  public final JSONObject body;
  public final int requestId;
  public final String logTag;
  public final ResultCallback callback;
  
  public RawCloudRequest(CloudConnector connector, String path, String token, boolean useSession, String method, JSONObject body, int requestId, String logTag, ResultCallback callback)
  {
    this.connector = connector;
    this.path = path;
    this.token = token;
    this.useSession = useSession;
    this.method = method;
    this.body = body;
    this.requestId = requestId;
    this.logTag = logTag;
    this.callback = callback;
  }
  
  @Override
  public final void onConfirm(boolean online)
  {
    String path = this.path;
    String token = this.token;
    String method = this.method;
    int requestId = this.requestId;
    CloudConnector connector = this.connector;
    connector.getClass();
    String logTag = this.logTag;
    ResultCallback callback = this.callback;
    if (online)
    {
      try
      {
        URL url = new URL(connector.baseUrl, path);
        CloudRequest request = new CloudRequest(url, connector);
        request.setSession(token);
        // This runs after setSession, so the null here wins over whatever setSession left in
        // userId; swapping the order would lose that.
        if (!this.useSession) {
          request.userId = null;
        }
        request.method = method;
        JSONObject body = this.body;
        // A null body still sends an explicit empty body rather than none.
        if (body != null) {
          request.setJsonBody(body);
        } else {
          request.setEmptyBody();
        }
        request.responseHandler = new ResponseValidator(requestId, callback, logTag);
        request.errorCallback = new ErrorResultAdapter(0, callback, logTag);
        request.start();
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
  }
}
