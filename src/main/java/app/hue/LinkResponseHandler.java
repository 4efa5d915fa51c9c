package app.hue;

import app.cloud.network.ResponseCallback;
import app.log.DeviceLog;

import veldenia.ambi.pages.NetworkTagClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to a gateway link request (POST api with a devicetype). The gateway answers with a
 * one-element array: {"success":{"username":...}} once its link button has been pressed, else
 * {"error":{"type":101,"description":...}}. The user name, or the error text, goes to the
 * connecting page's listener with true only on success, so the page keeps polling until then.
 * Failed requests go to the listener through the request's error callback.
 */
public final class LinkResponseHandler implements ResponseCallback {
    public final NetworkTagClickListener listener;

    public LinkResponseHandler(NetworkTagClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(int status, Object data) {
        JSONObject first = data instanceof JSONArray ? ((JSONArray) data).optJSONObject(0) : null;
        JSONObject success = first != null ? first.optJSONObject("success") : null;
        String username = success != null ? success.optString("username", null) : null;
        if (username != null && !username.isEmpty()) {
            this.listener.postStatus(username, true);
            return;
        }
        JSONObject error = first != null ? first.optJSONObject("error") : null;
        String message = error != null ? error.optString("description", "") : String.valueOf(data);
        DeviceLog.info(this + " link status=" + status + " " + message);
        this.listener.postStatus(message, false);
    }
}
