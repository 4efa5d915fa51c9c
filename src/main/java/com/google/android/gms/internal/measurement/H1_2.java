package com.google.android.gms.internal.measurement;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own settings block of a gateway (configuration type "APP_SET"), as read by
 * ControllerStatus: the one network entry the gateway serves, the reboot schedule, the
 * server properties and, in b, every other application's settings object by key.
 * kind picks the role; 0 is these app settings.
 */
public final class H1_2 {
    public final int kind;
    /** rebootEnabled */
    public boolean a;
    /** other applications' settings objects by key */
    public Map b;
    /** network uuid */
    public String c;
    /** network entityId */
    public String d;
    /** network session */
    public String e;
    /** network name */
    public String f;
    /** account email */
    public String g;
    /** network key */
    public String h;
    /** rebootSchedule, a cron expression */
    public String i;
    /** server-properties */
    public JSONObject j;

    public H1_2(int kind) {
        this.kind = kind;
    }

    /**
     * The settings object in the form ControllerStatus reads it: the other applications' objects
     * by key beside "veldenia", which holds the network entry, the reboot settings and the
     * server properties.
     */
    public final JSONObject a() throws JSONException {
        JSONObject settings = new JSONObject();
        if (this.b != null) {
            Iterator iterator = this.b.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                settings.put((String) entry.getKey(), entry.getValue());
            }
        }
        JSONObject company = new JSONObject();
        JSONObject network = new JSONObject();
        network.put("uuid", this.c);
        network.put("entityId", this.d);
        network.put("session", this.e);
        network.put("name", this.f);
        network.put("email", this.g);
        network.put("key", this.h);
        company.put("networks", new JSONArray().put(network));
        JSONObject reboot = new JSONObject();
        reboot.put("rebootEnabled", this.a);
        reboot.put("rebootSchedule", this.i);
        company.put("settings", reboot);
        if (this.j != null) {
            company.put("server-properties", this.j);
        }
        settings.put("veldenia", company);
        return settings;
    }
}
