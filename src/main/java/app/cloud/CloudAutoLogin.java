package app.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import app.foreign.BackendGateway;
import app.model.Bits128;
import app.model.Scene;
import app.model.Unit;
import model.Network2;
import veldenia.ambi.pages.PayloadHolder;

/**
 * Applies a backend "updateUnits" message on the UI thread: each record names a unit and carries
 * its state in hex and, optionally, the scene it belongs to, as one "updateUnit" message does.
 */
public final class CloudAutoLogin implements Runnable {
    public final BackendGateway gateway;
    public final int count;
    public final JSONArray units;
    public final int kind;

    public CloudAutoLogin(BackendGateway gateway, int count, JSONArray units, int kind) {
        this.gateway = gateway;
        this.count = count;
        this.units = units;
        this.kind = kind;
    }

    @Override
    public void run() {
        Network2 network = gateway.network;
        for (int i = 0; i < count; i++) {
            JSONObject record = units.optJSONObject(i);
            if (record == null) {
                continue;
            }
            Unit unit = PayloadHolder.findUnitFromJson(network, record);
            if (unit == null) {
                continue;
            }
            Bits128 state = Bits128.fromHex(record.optString("state", null));
            Scene scene = network.findScene(record.optInt("scene", 0));
            unit.setState(state, scene);
        }
    }
}
