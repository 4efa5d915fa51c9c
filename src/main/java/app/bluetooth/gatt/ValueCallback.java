/*
 * Delivers a float value together with an accompanying JSON object.
 */
package app.bluetooth.gatt;

import org.json.JSONObject;

public interface ValueCallback {
    public void onValue(float value, JSONObject data);
}
