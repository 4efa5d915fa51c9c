/*
 * Holds a cellular link's APN and optional login on top of the base network settings, written and
 * read as a nested "gsm" object.
 */
package app.model;

import android.text.TextUtils;

import app.log.DeviceLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class CellularSettings extends NetworkConfig
{
    public String apn;
    public String username;
    public String password;

    public CellularSettings(JSONObject jo)
    {
        super(jo);
    }

    @Override
    public final JSONObject toJson()
    {
        JSONObject jn = super.toJson();
        try {
            JSONObject jg = new JSONObject();
            jg.put("apn", apn);
            // An empty or null username or password is left out of the export; only the APN is put
            // without a check.
            if (!TextUtils.isEmpty(username))
                jg.put("username", username);
            if (!TextUtils.isEmpty(password))
                jg.put("password", password);

            jn.put("gsm", jg);
        } catch (JSONException e) {
            DeviceLog.error("failed to export network setting", e);
        }
        return jn;
    }

    @Override
    public final void parseJson(JSONObject jn)
    {
        super.parseJson(jn);
        JSONObject jg = jn.optJSONObject("gsm");
        // Without a "gsm" object the fields keep their values; absent keys inside it become empty
        // strings.
        if (jg != null) {
            apn = jg.optString("apn");
            username = jg.optString("username");
            password = jg.optString("password");
        }
    }
}
