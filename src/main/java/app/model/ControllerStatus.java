/*
 * Builds an immutable snapshot of a controller's status from one JSON reply: alive flag, serial,
 * app version, network interfaces, resource metrics and three configuration entries. fromJson
 * drives the parse, using findByType to pick entries out of the configurations list and mergeByKey
 * to join three per-interface arrays into one record per interface. Each section is parsed on its
 * own, so a missing or malformed part leaves only that field empty or null. Equality and hashing
 * cover serial, version, interfaces, app settings and network, but not the alive flag, metrics or
 * time settings.
 */
package app.model;

import android.text.TextUtils;
import android.util.Pair;

import app.log.DeviceLog;

import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ControllerStatus {
    public final boolean alive;
    public final MultiStateListener time;
    public final com.google.android.gms.internal.measurement.H1_2 appSettings;
    public final String serial;
    public final List<NetworkInterface> interfaces;
    public final com.google.android.gms.internal.measurement.P1_2 network;
    public final MemoryUsage metrics;
    public final String version;

    /**
     * Returns the first entry whose "type" string equals the given type, or null when the array is
     * null or nothing matches.
     */
    public static JSONObject findByType(JSONArray configs, String type) {
        JSONObject result;
        if (configs == null) {
            return null;
        }
        for (int i = 0; i < configs.length(); i++) {
            result = configs.optJSONObject(i);
            if (TextUtils.equals(result.optString("type"), type)) {
                return result;
            }
        }
        return null;
    }

    public ControllerStatus(boolean alive, String serial, String version, ArrayList<NetworkInterface> interfaces, MemoryUsage metrics, com.google.android.gms.internal.measurement.H1_2 appSettings, com.google.android.gms.internal.measurement.P1_2 network, MultiStateListener time) {
        this.alive = alive;
        this.serial = serial;
        this.version = version;
        this.interfaces = interfaces;
        this.metrics = metrics;
        this.appSettings = appSettings;
        this.network = network;
        this.time = time;
    }

    /**
     * data must not be null. When several entries in appsStatus carry the matching app name, the
     * last one supplies the version; with none, the version stays an empty string.
     */
    public static ControllerStatus fromJson(JSONObject data) {
        boolean alive = data.optBoolean("alive", false);
        JSONObject lastMetrics = data.optJSONObject("lastMetrics");
        String serial = lastMetrics == null ? "" : lastMetrics.optString("serial");
        String controllerVersion = "";
        JSONArray appsStatus = data.optJSONArray("appsStatus");
        if (appsStatus != null) {
            JSONObject veldenia = null;
            for (int i = 0; i < appsStatus.length(); i++) {
                JSONObject app = appsStatus.optJSONObject(i);
                if (TextUtils.equals(app.optString("name"), "veldenia")) {
                    veldenia = app;
                }
            }
            if (veldenia != null) {
                controllerVersion = veldenia.optString("version");
            }
        }
        ArrayList<NetworkInterface> interfaces = new ArrayList<>();
        // All three arrays come from throwing getters, so if any is missing the exception is
        // logged and the interface list stays empty. The arrays are joined on the value of their
        // "interface" or "name" field. Statuses go first, so where entries share a field name the
        // status value is kept, then the name entry's, then the metrics'.
        try {
            JSONArray interfaceNames = data.getJSONArray("interfaces");
            JSONArray interfaceMetrics = data.getJSONObject("lastMetrics").getJSONArray("interfaces");
            JSONArray interfaceStatuses = data.getJSONArray("connections");
            Pair[] pairArr = new Pair[]{new Pair("interface", interfaceStatuses), new Pair("name", interfaceNames), new Pair("interface", interfaceMetrics)};
            JSONArray mergedArr = mergeByKey(pairArr);
            // Merged records whose name field is missing or empty are not turned into interfaces.
            for (int i2 = 0; i2 < mergedArr.length(); i2++) {
                JSONObject names = mergedArr.optJSONObject(i2);
                if (!TextUtils.isEmpty(names.optString("name"))) {
                    interfaces.add(NetworkInterface.fromJson(names));
                }
            }
        } catch (JSONException e) {
            DeviceLog.error("failed import network configuration ", e);
        }
        MemoryUsage metrics;
        // Metrics become null if lastMetrics, or any of its cpu, disk or memory objects, is
        // missing.
        try {
            JSONObject metricsJson = data.getJSONObject("lastMetrics");
            metrics = MemoryUsage.fromJson(metricsJson.getJSONObject("cpu"), metricsJson.getJSONObject("disk"), metricsJson.getJSONObject("memory"));
        } catch (JSONException e) {
            DeviceLog.error("failed import metrics configuration ", e);
            metrics = null;
        }
        JSONObject configurations = data.optJSONObject("configurations");
        JSONArray configs = configurations != null ? configurations.optJSONArray("configurations") : null;
        JSONObject appSettings = findByType(configs, "APP_SET");
        com.google.android.gms.internal.measurement.H1_2 appSettingsObject = null;
        // An app settings object is created whenever an APP_SET entry exists, even one with no
        // settings, so its map b is never null.
        if (appSettings != null) {
            com.google.android.gms.internal.measurement.H1_2 h1 = new com.google.android.gms.internal.measurement.H1_2(0);
            h1.b = new HashMap();
            JSONObject appInfo = appSettings.optJSONObject("settings");
            if (appInfo != null) {
                JSONObject companyInfo = appInfo.optJSONObject("veldenia");
                if (companyInfo != null) {
                    JSONArray array = companyInfo.optJSONArray("networks");
                    // Only the first network in the array is read, and its fields fill c through
                    // h.
                    if (array != null && array.length() > 0) {
                        JSONObject network = array.optJSONObject(0);
                        h1.c = network.optString("uuid");
                        h1.d = network.optString("entityId");
                        h1.e = network.optString("session");
                        h1.f = network.optString("name");
                        h1.g = network.optString("email");
                        h1.h = network.optString("key");
                    }
                    JSONObject settings = companyInfo.optJSONObject("settings");
                    // Without a settings object, the reboot flag defaults to true and the schedule
                    // to the same fixed string used as optString's fallback. A missing settings
                    // object and missing keys inside it therefore give the same defaults.
                    if (settings != null) {
                        h1.a = settings.optBoolean("rebootEnabled", true);
                        h1.i = settings.optString("rebootSchedule", "0 0 23 ? * SUN");
                    } else {
                        h1.a = true;
                        h1.i = "0 0 23 ? * SUN";
                    }
                    h1.j = companyInfo.optJSONObject("server-properties");
                }
                // Every key of settings other than the app's own entry is stored in map b under
                // that key when its value is an object; values that are not objects are dropped.
                Iterator<String> iterator = appInfo.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (!TextUtils.equals(key, "veldenia")) {
                        JSONObject appObj = appInfo.optJSONObject(key);
                        if (appObj != null) {
                            h1.b.put(key, appObj);
                        }
                    }
                }
            }
            appSettingsObject = h1;
        }
        com.google.android.gms.internal.measurement.P1_2 networkObject = null;
        JSONObject networkConfig = findByType(configs, "NETWORK");
        if (networkConfig != null) {
            // The whole NETWORK entry, not just its settings, is handed to P1_2.
            networkObject = new com.google.android.gms.internal.measurement.P1_2(networkConfig);
        }
        // Like APP_SET and NETWORK, the TIME entry carries its values under "settings".
        JSONObject timeEntry = findByType(configs, "TIME");
        JSONObject timeConfig = timeEntry != null ? timeEntry.optJSONObject("settings") : null;
        MultiStateListener timeObject = null;
        // Without an ntp object, target and owner are both empty strings; extra takes the zone
        // string, which is empty when absent.
        if (timeConfig != null) {
            String zone;
            timeObject = new MultiStateListener(3, false);
            JSONObject ntp = timeConfig.optJSONObject("ntp");
            if (ntp != null) {
                zone = ntp.optString("backup");
            } else {
                zone = "";
            }
            timeObject.target = zone;
            if (ntp != null) {
                zone = ntp.optString("server");
            } else {
                zone = "";
            }
            timeObject.owner = zone;
            timeObject.extra = timeConfig.optString("zone");
        }
        return new ControllerStatus(alive, serial, controllerVersion, interfaces, metrics, appSettingsObject, networkObject, timeObject);
    }

    /**
     * Groups objects from several arrays by the value of a per-array key field and merges each
     * group into one object that holds that value under "key". The key field is removed from the
     * input objects themselves, so the callers' arrays are changed. Within a group the first
     * object to supply a field wins, so earlier arrays take priority. Example: ("interface",
     * [{interface:eth0, state:up}]) and ("name", [{name:eth0, state:down, mtu:1500}]) give
     * {key:eth0, state:up, mtu:1500}. Output order follows the HashMap, not the input order.
     */
    public static JSONArray mergeByKey(Pair<String, JSONArray>... lists) throws JSONException {
        JSONArray merged = new JSONArray();
        Map<Object, List> index = new HashMap();
        for (Pair<String, JSONArray> list : lists) {
            String keyName = list.first;
            JSONArray dataArray = list.second;
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject data = dataArray.optJSONObject(i);
                String key = (String) data.remove(keyName);
                List<JSONObject> current = index.get(key);
                if (current == null) {
                    current = new ArrayList();
                    index.put(key, current);
                }
                current.add(data);
            }
        }
        for (Map.Entry<Object, List> entry : index.entrySet()) {
            JSONObject combined = new JSONObject();
            combined.put("key", entry.getKey());
            for (JSONObject data2 : (List<JSONObject>) entry.getValue()) {
                Iterator<String> iterator = data2.keys();
                while (iterator.hasNext()) {
                    String key2 = iterator.next();
                    if (!combined.has(key2)) {
                        combined.put(key2, data2.get(key2));
                    }
                }
            }
            merged.put(combined);
        }
        return merged;
    }

    /**
     * Returns the W variant name only when UiUtils.isCascade accepts the serial and the serial
     * starts with C031 or C045; every other serial gets the default name.
     */
    public final String getModel() {
        String modelName = "Cascade-500";
        String serial = this.serial;
        if (UiUtils.isCascade(serial)) {
            if (serial.startsWith("C031") || serial.startsWith("C045")) {
                modelName = "Cascade-500W";
            } else if (!serial.startsWith("C030")) {
                serial.startsWith("C044");
            }
        }
        return modelName;
    }

    /**
     * alive, metrics and time are left out, so two snapshots that differ only in those compare
     * equal. hashCode uses the same five fields, which keeps it consistent with this method.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ControllerStatus)) {
            return false;
        }
        ControllerStatus other = (ControllerStatus) obj;
        if (Objects.equals(this.serial, other.serial) && Objects.equals(this.version, other.version) && Objects.equals(this.interfaces, other.interfaces) && Objects.equals(this.appSettings, other.appSettings) && Objects.equals(this.network, other.network)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(new Object[]{this.serial, this.version, this.interfaces, this.appSettings, this.network});
    }
}
