package com.google.android.gms.internal.measurement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.actions.MappingFunction;
import app.model.NetworkConfig;
import app.model.WirelessNetworkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import model.Network2;

import veldenia.ambi.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A holder whose role is picked by its constructor. Roles written so far:
 * - a gateway's network settings (configuration type "NETWORK"): q maps each connection id to
 *   its NetworkConfig (wired, wireless or cellular), k() lists the wireless ones and e() writes
 *   them all back as the "connections" array;
 * - a request about a network: p is the network and r the text sent with it;
 * - the views of an inflated item layout (a view binding): p the root, q and r the views the
 *   renderer uses; kind names the layout where the caller gives it.
 */
public final class P1_2 {
    public Object p;
    public Object q;
    public Object r;
    public int kind;

    public P1_2(Object root, Object first, Object second, int kind) {
        this.p = root;
        this.q = first;
        this.r = second;
        this.kind = kind;
    }

    /** A binding whose root view is the only view: q and r are both the root. */
    public P1_2(Object root, int kind, Object view) {
        this.p = root;
        this.q = root;
        this.r = view;
        this.kind = kind;
    }

    /** Inflates a nearby device or gateway row, whose root is its DeviceCellView. */
    public static P1_2 m(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.shell_item_device_cell, parent, false);
        return new P1_2(view, 0, view);
    }

    /** Inflates a device-tree tile, whose root is its UnitView. */
    public static P1_2 n(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.shell_item_unit_view, parent, false);
        return new P1_2(view, 0, view);
    }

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
