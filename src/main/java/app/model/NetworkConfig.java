/*
 * Base for network connection settings held as plain fields and converted to and from a JSON
 * layout with ipv4 and connection sections. Subclasses add their own sections by overriding both
 * methods and calling super.
 */
package app.model;

import android.text.TextUtils;

import app.log.DeviceLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkConfig {
    public String connectionId;
    public String interfaceName;
    public boolean mayFail;
    public String method;
    public int priority;
    public int routeMetric;
    public String type;

    /**
     * A priority of -1 and an empty interface name are left out of the output, but route-metric is
     * always written, even when it is -1.
     */
    public JSONObject toJson() {
        JSONException e;
        JSONObject result = new JSONObject();
        try {
            JSONObject ipv4 = new JSONObject();
            ipv4.put("may-fail", this.mayFail);
            ipv4.put("method", this.method);
            ipv4.put("route-metric", this.routeMetric);
            result.put("ipv4", ipv4);
            JSONObject conn = new JSONObject();
            conn.put("type", this.type);
            conn.put("id", this.connectionId);
            if (this.priority != -1) {
                conn.put("autoconnect-priority", this.priority);
            }
            if (!TextUtils.isEmpty(this.interfaceName)) {
                conn.put("interface-name", this.interfaceName);
            }
            result.put("connection", conn);
        } catch (JSONException e2) {
            e = e2;
            DeviceLog.error("failed to export network setting", e);
            return result;
        }
        return result;
    }

    /**
     * A missing section leaves its fields unchanged; route-metric and autoconnect-priority default
     * to -1 when absent.
     */
    public void parseJson(JSONObject json) {
        JSONObject ipv4 = json.optJSONObject("ipv4");
        if (ipv4 != null) {
            this.mayFail = ipv4.optBoolean("may-fail");
            this.method = ipv4.optString("method");
            this.routeMetric = ipv4.optInt("route-metric", -1);
        }
        JSONObject conn = json.optJSONObject("connection");
        if (conn != null) {
            this.type = conn.optString("type");
            this.connectionId = conn.optString("id");
            this.priority = conn.optInt("autoconnect-priority", -1);
            this.interfaceName = conn.optString("interface-name");
        }
    }

    /**
     * parseJson runs from this constructor before a subclass's field initializers. Subclass fields
     * must not have initializers, or those would overwrite the parsed values.
     */
    public NetworkConfig(JSONObject json) {
        parseJson(json);
    }

    public NetworkConfig() {
    }
}
