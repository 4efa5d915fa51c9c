/*
 * Wi-Fi connection settings that add wireless and security sections to the base ipv4 and
 * connection JSON.
 */
package app.model;

import android.text.TextUtils;

import app.log.DeviceLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class WirelessNetworkConfig extends NetworkConfig {
    public String band;
    public String keyMgmt;
    public int channel;
    public String psk;
    public String ssid;

    @Override // app.model.NetworkConfig
    public final JSONObject toJson() {
        // The security section is always written, possibly empty, under the same name that the
        // wireless section gives as its security value, and parseJson follows that name back. A
        // channel of -1 and an empty band, key management or psk are omitted.
        JSONObject json = super.toJson();
        try {
            JSONObject wireless = new JSONObject();
            wireless.put("ssid", this.ssid);
            if (!TextUtils.isEmpty(this.band)) {
                wireless.put("band", this.band);
            }
            int i = this.channel;
            if (i != -1) {
                wireless.put("channel", i);
            }
            wireless.put("security", "802-11-wireless-security");
            JSONObject security = new JSONObject();
            if (!TextUtils.isEmpty(this.keyMgmt)) {
                security.put("key-mgmt", this.keyMgmt);
            }
            if (!TextUtils.isEmpty(this.psk)) {
                security.put("psk", this.psk);
            }
            json.put("802-11-wireless", wireless);
            json.put("802-11-wireless-security", security);
        } catch (JSONException e) {
            DeviceLog.error("failed to export network setting", e);
        }
        return json;
    }

    @Override // app.model.NetworkConfig
    public final void parseJson(JSONObject data) {
        super.parseJson(data);
        JSONObject groupCipher;
        JSONObject wireless = data.optJSONObject("802-11-wireless");
        if (wireless != null) {
            this.ssid = wireless.optString("ssid");
            this.band = wireless.optString("band");
            this.channel = wireless.optInt("channel", -1);
            // The security section is found by the name stored in the wireless section, not by a
            // fixed key. If that name does not lead to an object, keyMgmt and psk keep their
            // previous values. Channel defaults to -1.
            groupCipher = data.optJSONObject(wireless.optString("security"));
            if (groupCipher != null) {
                this.keyMgmt = groupCipher.optString("key-mgmt");
                this.psk = groupCipher.optString("psk");
            }
        }
    }

    public WirelessNetworkConfig(JSONObject data) {
        super(data);
    }

    public WirelessNetworkConfig() {
    }
}
