package com.google.android.gms.internal.measurement;

import app.actions.MappingFunction;
import app.model.NetworkConfig;
import app.model.WirelessNetworkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import model.Network2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A holder whose role is picked by its constructor. Roles written so far:
 * - a gateway's network settings (configuration type "NETWORK"): q maps each connection id to
 *   its NetworkConfig (wired, wireless or cellular), k() lists the wireless ones and e() writes
 *   them all back as the "connections" array;
 * - a request about a network: p is the network and r the text sent with it.
 */
public final class P1_2 {
    public Object p;
    public Object q;
    public Object r;

    /** Reads settings.connections of a "NETWORK" configuration; the connection type picks the class. */
    public P1_2(JSONObject configuration) {
        HashMap connections = new HashMap();
        this.q = connections;
        JSONObject settings = configuration.optJSONObject("settings");
        JSONArray array = settings != null ? settings.optJSONArray("connections") : null;
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            JSONObject connection = item.optJSONObject("connection");
            String type = connection != null ? connection.optString("type") : "";
            MappingFunction factory;
            if ("802-11-wireless".equals(type)) {
                factory = new MappingFunction(26);
            } else if ("gsm".equals(type)) {
                factory = new MappingFunction(27);
            } else {
                factory = new MappingFunction(25);
            }
            NetworkConfig config = (NetworkConfig) factory.apply(item);
            connections.put(config.connectionId, config);
        }
    }

    public P1_2(Network2 network) {
        this.p = network;
    }

    /** All connections, in the form the constructor reads them. */
    public final JSONArray e() {
        JSONArray array = new JSONArray();
        Iterator iterator = ((HashMap) this.q).values().iterator();
        while (iterator.hasNext()) {
            array.put(((NetworkConfig) iterator.next()).toJson());
        }
        return array;
    }

    /** The wireless connections. */
    public final List k() {
        ArrayList list = new ArrayList();
        Iterator iterator = ((HashMap) this.q).values().iterator();
        while (iterator.hasNext()) {
            Object config = iterator.next();
            if (config instanceof WirelessNetworkConfig) {
                list.add(config);
            }
        }
        return list;
    }
}
